/*
 * A horizontal scroll view that copies its own scroll offset onto another view, set with
 * setScrollView, so that the two views move together.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * @desc 滚动时同步另一个View的HorizontalScrollView
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View scrollTarget;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollTarget != null) {
			// Passes both the horizontal and the vertical offset as an absolute position; with no
			// target set, scrolling moves only this view.
			scrollTarget.scrollTo(l, t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void setScrollView(View scrollTarget) {
		this.scrollTarget = scrollTarget;
	}
}
