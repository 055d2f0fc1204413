/*
 * A horizontal scroll view that records its scroll position in scrollX and scrollY and reports
 * each scroll change to an optional listener, so other code can keep views in step. It also
 * forwards touches to its parent view. Press, release and cancel pass through unchanged, while a
 * move reaches the parent as a cancel, so the parent's press ends once dragging starts and this
 * view keeps scrolling.
 */
package com.sellalia.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class LinkageHScrollView extends HorizontalScrollView {
    public int scrollX;
    public int scrollY;
    private View parentView;

    public LinkageHScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollX = l;
        scrollY = t;

        // Runs after super and after the fields are updated, so a listener reading scrollX sees
        // the new value.
        if(scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The parent is looked up on the first touch and cached; it stays null when the parent is
        // not a View.
        if (parentView == null){
            if (getParent() != null){
                if (getParent() instanceof View){
                    parentView = (View) getParent();
                }
            }
        }

        // 将触摸事件同时转给父 view，滑动时以取消事件转发
        if(parentView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    parentView.onTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    parentView.onTouchEvent(ev);
                    // The action is restored so super.onTouchEvent still gets a move and scrolls;
                    // left as a cancel, the drag would stop.
                    ev.setAction(MotionEvent.ACTION_MOVE);
                    break;
                case MotionEvent.ACTION_UP:
                    parentView.onTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    parentView.onTouchEvent(ev);
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    private OnScrollViewListener scrollListener = null;
    public void setOnScrollViewListener(OnScrollViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollViewListener {
        void onScrolled(LinkageHScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
