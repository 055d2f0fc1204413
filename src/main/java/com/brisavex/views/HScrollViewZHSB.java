/*
 * Horizontal scroll view that copies its scroll position to the other views in a linked list given
 * through setViews, and runs default handling for its own entry. Without a list, scroll changes
 * are ignored. Each touch records this view as the CombinationFragment's secondScrollView.
 */
package com.brisavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.brisavex.common.fragment.CombinationFragment;
import com.sellalia.utils.L;

import java.util.List;

public class HScrollViewZHSB extends HorizontalScrollView {
    private List<HScrollViewZHSB> linkedViews;
    CombinationFragment fragment;

    public HScrollViewZHSB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HScrollViewZHSB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewZHSB(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int newX, int newY, int oldx, int oldy) {
        L.d("坐标数据", "==="+"oldx:" + oldx + "===oldy:"
                + oldy + "===newX:" + newX + "===newY:" + newY);

        if (linkedViews == null) {
            return;
        } else {
            // Each peer's scrollTo triggers that peer's onScrollChanged in turn, which repeats the
            // loop. This settles once every view is at the same position, because an unchanged
            // position reports no change.
            for (View view : linkedViews) {
                if (this == view) {
                    super.onScrollChanged(newX, newY, oldx, oldy);
                } else {
                    // 同步滚动位置
                    view.scrollTo(newX, newY);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fragment != null) {
            // Updated on every touch, before the default handling runs.
            fragment.secondScrollView = this;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * This view gets default scroll handling only if the list contains it.
     */
    public void setViews(List<HScrollViewZHSB> scrollViews, CombinationFragment fragment) {
        linkedViews = scrollViews;
        this.fragment = fragment;
    }
}
