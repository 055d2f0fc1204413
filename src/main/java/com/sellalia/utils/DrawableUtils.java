/*
 * Sets compound drawables on a TextView or RadioButton from resource ids, where 0 means no
 * drawable on that side. From API 17 on, the work is handed to
 * setCompoundDrawablesRelativeWithIntrinsicBounds, so the left and right ids act as start and end
 * and swap in right-to-left layouts. On older versions each non-zero id is loaded, sized by
 * setAroundDrawableBounds and set on absolute sides. setTextViewEndDrawable always uses the
 * absolute path.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RadioButton;
import android.widget.TextView;

public class DrawableUtils {


    @SuppressLint({"UseCompatLoadingForDrawables", "ObsoleteSdkInt"})
    public static void setAroundDrawable(Context context, TextView view, int leftId, int topId, int rightId, int bottomId) {
        // A null view is ignored before any resource is loaded.
        if (view == null) return;
        Drawable leftDrawable = null;
        Drawable topDrawable = null;
        Drawable rightDrawable = null;
        Drawable bottomDrawable = null;


        // The relative setter needs API 17; it also treats 0 as no drawable and sizes each
        // drawable from its intrinsic size.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(leftId, topId, rightId, bottomId);
        } else {
            // A 0 id gives null, so that side stays empty and no resource lookup is made.
            leftDrawable = leftId == 0 ? null : context.getResources().getDrawable(leftId);
            topDrawable = topId == 0 ? null : context.getResources().getDrawable(topId);
            rightDrawable = rightId == 0 ? null : context.getResources().getDrawable(rightId);
            bottomDrawable = bottomId == 0 ? null : context.getResources().getDrawable(bottomId);

            if (leftDrawable != null) {
                setAroundDrawableBounds(leftDrawable);
            }

            if (topDrawable != null) {
                setAroundDrawableBounds(topDrawable);
            }

            if (rightDrawable != null) {
                setAroundDrawableBounds(rightDrawable);
            }

            if (bottomDrawable != null) {
                setAroundDrawableBounds(bottomDrawable);
            }

            // setCompoundDrawables draws each drawable using the bounds already set on it, which
            // is why every non-null drawable was bounded above.
            view.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        }
    }


    /**
     * Minimum width and height fall back to 0 when a drawable reports no intrinsic size, which
     * gives an empty rectangle.
     */
    private static void setAroundDrawableBounds(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    public static void setTextViewEndDrawable(Context context, TextView textView, int resource) {
        if (textView == null) return;
        // Unlike setAroundDrawable, the id is not checked for 0, so resource must name an existing
        // drawable.
        Drawable endDrawable = context.getResources().getDrawable(resource);
        endDrawable.setBounds(0, 0, endDrawable.getMinimumWidth(),
                endDrawable.getMinimumHeight());
        // Uses the absolute right side, not end, and sets the left, top and bottom drawables to
        // null.
        textView.setCompoundDrawables(null, null, endDrawable, null);
    }

    /**
     * A RadioButton is also a TextView, so Java picks this overload whenever the argument's static
     * type is RadioButton; the logic is the same.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "ObsoleteSdkInt"})
    public static void setAroundDrawable(Context context, RadioButton rb, int leftId, int topId, int rightId, int bottomId) {
        if (rb == null) return;
        Drawable leftDrawable = null;
        Drawable topDrawable = null;
        Drawable rightDrawable = null;
        Drawable bottomDrawable = null;


        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rb.setCompoundDrawablesRelativeWithIntrinsicBounds(leftId, topId, rightId, bottomId);
        } else {
            leftDrawable = leftId == 0 ? null : context.getResources().getDrawable(leftId);
            topDrawable = topId == 0 ? null : context.getResources().getDrawable(topId);
            rightDrawable = rightId == 0 ? null : context.getResources().getDrawable(rightId);
            bottomDrawable = bottomId == 0 ? null : context.getResources().getDrawable(bottomId);

            if (leftDrawable != null) {
                setAroundDrawableBounds(leftDrawable);
            }

            if (topDrawable != null) {
                setAroundDrawableBounds(topDrawable);
            }

            if (rightDrawable != null) {
                setAroundDrawableBounds(rightDrawable);
            }

            if (bottomDrawable != null) {
                setAroundDrawableBounds(bottomDrawable);
            }

            rb.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        }
    }
}
