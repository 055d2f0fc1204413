/*
 * Syncs several horizontal scroll views through their MTxbjActivity host. The view last touched
 * becomes the activity's focusedScrollView, and only that view's scroll changes go to
 * syncScrollPosition; the others get default handling.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.hq.activity.MTxbjActivity;

/**
 * 滑动的自定义实现 
 */
public class MCHScrollView extends HorizontalScrollView {
	MTxbjActivity activity;

	public MCHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an MTxbjActivity, or this cast throws ClassCastException.
		activity = (MTxbjActivity)context;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (activity.focusedScrollView == this) {
			activity.syncScrollPosition(l, t, oldl, oldt);
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Claims focus before scrolling, so scrolls this touch causes are treated as the source.
		activity.focusedScrollView = this;
		return super.onTouchEvent(ev);
	}

	public MCHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (MTxbjActivity)context;
	}

	public MCHScrollView(Context context) {
		super(context);
		activity = (MTxbjActivity)context;
	}
}
