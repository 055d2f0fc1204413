/*
 * A scroll view that takes over a touch gesture only when the normal ScrollView check and a mostly
 * vertical motion both agree. Horizontal drags therefore stay with the child views.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.sellalia.utils.L;

/**
 * 垂直滑屏
 */
public class CustomScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(new YScrollDetector());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = super.onInterceptTouchEvent(ev);
        // This is evaluated before the && and on every event, including down, so the detector
        // always has the start of the gesture even when b is false.
        boolean scl = gestureDetector.onTouchEvent(ev);

        L.i("CustomScrollView", "---onInterceptTouchEvent---yl:" + b + " scl:" + scl);
        return b && scl;
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Vertical wins only when it is strictly larger; a diagonal drag with equal distances
            // counts as horizontal.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                L.i("CustomScrollView", "onScroll：true");
                return true;
            } else {
                L.i("CustomScrollView", "onScroll：false");
                return false;
            }
        }
    }
}
