/*
 * A ViewPager whose swiping can be switched off with setScroll(false). Both touch handlers then
 * report the event as unhandled, and an IllegalArgumentException from the base handlers is logged
 * and also treated as unhandled.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.sellalia.utils.L;

public class ViewPagerFixed extends ViewPager {

    private boolean scrollEnabled = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (scrollEnabled) {
                return super.onInterceptTouchEvent(ev);
            }
            return false;
        } catch (IllegalArgumentException e) {
            L.e(e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (scrollEnabled) {
                return super.onTouchEvent(ev);
            }
            return false;
        } catch (IllegalArgumentException e) {
            L.e(e.getMessage());
            return false;
        }
    }

    /**
     * Only the two touch handlers check this flag.
     */
    public void setScroll(boolean status) {
        this.scrollEnabled = status;
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
