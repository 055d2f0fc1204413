/*
 * A horizontal scroll view that copies each of its scroll positions to one linked view given
 * through setLinkageScrollView, which has to be set before the view scrolls.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MLinkageHScrollView extends HorizontalScrollView {
    // 添加需要联动的 view
    private MLinkageHScrollView linkageView = null;

    public MLinkageHScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Two views linked to each other do not loop, because scrollTo to a position a view
        // already holds triggers no further scroll change.
        if(this != linkageView) {
            linkageView.scrollTo(l,t);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setLinkageScrollView(MLinkageHScrollView view) {
        linkageView = view;
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
