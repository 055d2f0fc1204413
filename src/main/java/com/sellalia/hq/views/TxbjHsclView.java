/*
 * Mirrors horizontal scrolling between two groups of these views: views in the same group as the
 * scrolled one move to the same x, views in the other group move to scrollOffset minus x, so the
 * two sides scroll in opposite directions. setSyncScrollViews must be called before the first
 * scroll, since onScrollChanged walks both lists.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.List;

public class TxbjHsclView extends HorizontalScrollView {

    private int scrollOffset = 0;
    private boolean syncScrollEnabled;
    private List<TxbjHsclView> leftScrollViews;
    private List<TxbjHsclView> rightScrollViews;

    public TxbjHsclView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //同步滚动其它视图
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        if (syncScrollEnabled) {
            for (TxbjHsclView leftScrollView : leftScrollViews) {
                if (this == leftScrollView) {
                    super.onScrollChanged(left, top, oldLeft, oldTop);
                } else {
                    leftScrollView.scrollTo(left, top);
                }
            }
            for (TxbjHsclView rightScrollView : rightScrollViews) {
                rightScrollView.scrollTo(scrollOffset - left, top);
            }
        } else {
            for (TxbjHsclView rightScrollView : rightScrollViews) {
                if (this == rightScrollView) {
                    super.onScrollChanged(left, top, oldLeft, oldTop);
                } else {
                    rightScrollView.scrollTo(left, top);
                }
            }
            for (TxbjHsclView leftScrollView : leftScrollViews) {
                leftScrollView.scrollTo(scrollOffset - left, top);
            }
        }
    }

    /**
     * 设置同步滚动的视图
     *
     * @param leftScrollViews
     * @param rightScrollViews
     * @param scrollOffset   左右两侧的总差值
     * @param syncScrollEnabled true时本视图属于leftScrollViews，false时属于rightScrollViews
     */
    public void setSyncScrollViews(List<TxbjHsclView> leftScrollViews, List<TxbjHsclView> rightScrollViews, int scrollOffset, boolean syncScrollEnabled) {
        this.leftScrollViews = leftScrollViews;
        this.rightScrollViews = rightScrollViews;
        this.scrollOffset = scrollOffset;
        this.syncScrollEnabled = syncScrollEnabled;
    }

}
