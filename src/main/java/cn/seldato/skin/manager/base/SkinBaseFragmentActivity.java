package cn.seldato.skin.manager.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. A screen that comes back to the front after the skin was switched
 * is created anew, so that it reads its colours from the new skin. u holds the activities that
 * are in the foreground, from onResume to onPause; activities outside this base add and remove
 * themselves.
 */
public class SkinBaseFragmentActivity extends FragmentActivity {

    public static final List<Activity> u = new ArrayList<>();

    private int skinVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skinVersion = SkinManager.getInstance().getSkinVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        u.add(this);
        if (skinVersion != SkinManager.getInstance().getSkinVersion()) {
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        u.remove(this);
    }
}
