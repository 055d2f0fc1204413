/*
 * A ListView that measures itself tall enough for all its rows, so it can sit inside a scrolling
 * parent and show every row without scrolling on its own.
 */
package com.brisavex.zhdc.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ZhdcListView extends ListView {
	
	public ZhdcListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure with a very large height so that all items are laid out
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public ZhdcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZhdcListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
