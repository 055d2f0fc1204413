// Stand-in for FlycoAnimation's BounceTopEnter (FlycoDialog is not served; see README).
package com.flyco.animation.BounceEnter;

import android.animation.ObjectAnimator;
import android.view.View;

/** Drops a view in from above its place with a short bounce. */
public class BounceTopEnter {
    public void playOn(View view) {
        float height = view.getResources().getDisplayMetrics().heightPixels;
        ObjectAnimator.ofFloat(view, "translationY", -height, 30, -10, 0).setDuration(600).start();
    }
}
