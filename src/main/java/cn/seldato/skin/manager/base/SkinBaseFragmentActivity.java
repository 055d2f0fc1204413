package cn.seldato.skin.manager.base;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. u holds the activities that are in the foreground, from onResume
 * to onPause; activities outside this base add and remove themselves.
 */
public class SkinBaseFragmentActivity extends FragmentActivity {

    public static final List<Activity> u = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        u.add(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        u.remove(this);
    }
}
