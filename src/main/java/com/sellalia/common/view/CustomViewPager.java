/*
 * A ViewPager whose swipe paging stays off until setCanScroll(true) is called. While it is off,
 * the pager neither intercepts nor consumes touches, so they pass to its children and parents.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义ViewPager控件,可控制是否允许滑动
 */
public class CustomViewPager extends ViewPager {
    private boolean canScroll = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(canScroll){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(canScroll){
            return super.onTouchEvent(ev);
        }
        // Returning false leaves the touch unconsumed, so it goes on to the parent.
        return false;
    }

    /**
     * Affects only touch handling; changing pages in code does not go through these overrides.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public interface LoginListener {
    }

    public void setOnLoginListener(LoginListener listener){}

    public void setCan(boolean can){}
}
