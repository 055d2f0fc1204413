package cn.seldato.skin.manager.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. A screen that comes back to the front after the skin was switched
 * is created anew, so that it reads its colours from the new skin. foregroundActivities holds the activities that
 * are in the foreground, from onResume to onPause; activities outside this base add and remove
 * themselves.
 */
public class SkinBaseFragmentActivity extends FragmentActivity {

    public static final List<Activity> foregroundActivities = new ArrayList<>();

    private int skinVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        skinVersion = SkinManager.getInstance().getSkinVersion();
        // the page background follows the skin, as the text colours the skin gives do
        getWindow().setBackgroundDrawable(new ColorDrawable(SkinManager.getInstance().getColor(com.sellalia.R.color.ql_page_bg)));
        // labels the layouts draw in the default skin's dark text colour take the skin's text colour;
        // plain buttons keep theirs, as they keep the theme's light button face
        if (!SkinManager.getInstance().isDefaultSkin()) {
            View decor = getWindow().getDecorView();
            decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> recolourLabels(decor));
        }
    }

    private static void recolourLabels(View view) {
        if (view instanceof TextView && ((TextView) view).getCurrentTextColor() == 0xFF222222
                && (!(view instanceof Button) || view instanceof CompoundButton)) {
            ((TextView) view).setTextColor(SkinManager.getInstance().getColor(com.sellalia.R.color.ql_text_main));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) recolourLabels(((ViewGroup) view).getChildAt(i));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        foregroundActivities.add(this);
        if (skinVersion != SkinManager.getInstance().getSkinVersion()) {
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        foregroundActivities.remove(this);
    }
}
