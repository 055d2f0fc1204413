package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.sellalia.utils.L;

import java.util.List;

/**
 * Scroll view that mirrors its own scroll position onto every view in the linked list.
 */
public class HScrollViewZx extends HorizontalScrollView {
	public int scrollX;
	public int scrollY;
	// 需要联动的 view
	private List<HScrollViewZx> linkedViews;

	public HScrollViewZx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		L.d("坐标数据", "===oldx:" + oldl + "===oldy:" + oldt + "===newX:" + l + "===newY:" + t);
		scrollX = l;
		scrollY = t;
		super.onScrollChanged(l, t, oldl, oldt);

		// With no list set, only the position is recorded. The list may contain this view, which
		// is skipped instead of getting scrollTo.
		if (null == linkedViews)
			return;
		for (View view : linkedViews) {
			if (this == view) {
				continue;
			} else {
				view.scrollTo(l, t);
			}
		}

	}

	public void setViews(List<HScrollViewZx> linkedViews) {
		this.linkedViews = linkedViews;
	}

}
