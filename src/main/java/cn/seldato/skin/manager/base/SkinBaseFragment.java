package cn.seldato.skin.manager.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class SkinBaseFragment extends Fragment {
}
