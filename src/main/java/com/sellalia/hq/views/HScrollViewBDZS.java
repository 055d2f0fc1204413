/*
 * A horizontal scroll view that keeps a group of peers at the same scroll position. setViews
 * supplies the shared list and the owning fragment. Every scroll change is copied to the other
 * views in the list, and each touch records this view as the BDZSFragment's bdzsScroll.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.hq.fragment.BDZSFragment;
import com.sellalia.utils.L;

import java.util.List;

/**
 * BDZSFragment 使用的联动ScrollView
 */
public class HScrollViewBDZS extends HorizontalScrollView {
    /**
     * Shared peer list; while it is null, scrolling is not passed on.
     */
    private List<HScrollViewBDZS> views;
    BaseFragment fragment;


    public HScrollViewBDZS(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public HScrollViewBDZS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewBDZS(Context context) {
        super(context);
    }

    // 设置哪些ScrollView需要和本ScrollView联动
    public void setViews(List<HScrollViewBDZS> views,BaseFragment fragment) {
        // The list should contain this view as well; its own entry is skipped.
        this.views = views;
        this.fragment = fragment;
    }

    // 重写onScrollChanged， 当本ScrollView 滚动时告之其他的ScrollView同步进行滚动。
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {

        L.d("坐标数据", "===oldx:" + oldx + "===oldy:" + oldy + "===newX:" + x + "===newY:" + y);
        super.onScrollChanged(x, y, oldx, oldy);

        if (views == null) {
            return;
        }

        // A peer already at x,y does not fire onScrollChanged again, because View.scrollTo reports
        // only real changes; this ends the fan-out after one round.
        for (View view : views) {
            if (this == view) {
                continue;
            } else {
                view.scrollTo(x, y);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A null fragment, or one that is not a BDZSFragment, is ignored.
        if(fragment != null) {
            if (fragment instanceof BDZSFragment) {
                ((BDZSFragment)fragment).bdzsScroll = this;
            }
        }
        return super.onTouchEvent(ev);
    }
}
