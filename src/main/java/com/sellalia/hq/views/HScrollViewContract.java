/*
 * A horizontal scroll view tied to HybjActivity. A touch makes it the activity's scrollView, and
 * only that view passes its scroll changes to activity.scrollAllViews. Every other instance runs
 * the normal onScrollChanged.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.hq.activity.HybjActivity;

/**
 * HybjActivity 使用的自定义ScrollView
 */
public class HScrollViewContract extends HorizontalScrollView {

    private HybjActivity activity;

    public HScrollViewContract(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        // The context must be an HybjActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (HybjActivity) context;
    }

    public HScrollViewContract(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (HybjActivity) context;
    }

    public HScrollViewContract(Context context) {
        super(context);
        activity = (HybjActivity) context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    // 重写onScrollChanged， 当本ScrollView 滚动时告之其他的ScrollView同步进行滚动。
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The touched view skips super.onScrollChanged and passes the change to the activity
        // instead.
        if (activity.scrollView == this) {
            activity.scrollAllViews(x, y, oldx, oldy);
        } else {
         super.onScrollChanged(x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Set on every touch event before normal handling, so the view touched last becomes the
        // lead.
        activity.scrollView = this;
        return super.onTouchEvent(ev);
    }
}
