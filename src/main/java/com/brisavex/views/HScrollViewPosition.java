/*
 * Horizontal scroll view that lets the hosting OptionsOpenActivityNew keep several scroll views in
 * step. A touch marks this view as the activity's active view. Only the active view's scroll
 * changes go to syncScrollPositions; other views get the default handling. The context must be
 * that activity, or the cast in each constructor fails.
 */
package com.brisavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.brisavex.common.activity.OptionsOpenActivityNew;

public class HScrollViewPosition extends HorizontalScrollView {

	private OptionsOpenActivityNew activity;

	public HScrollViewPosition(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (OptionsOpenActivityNew) context;
	}

	public HScrollViewPosition(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (OptionsOpenActivityNew) context;
	}

	public HScrollViewPosition(Context context) {
		super(context);
		activity = (OptionsOpenActivityNew) context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 当前触摸的视图把滚动交给页面同步处理
		if (this == activity.activeScrollView) {
			activity.syncScrollPositions(l, t, oldl, oldt);
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Set on every touch before default handling, so the scroll that touch causes counts as
		// coming from this view.
		activity.activeScrollView = this;
		return super.onTouchEvent(ev);
	}
}
