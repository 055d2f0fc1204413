package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that scrolls away when the content is dragged
 * up, leaving the tabs below it stuck at the top; dragging down brings the header back. The
 * listener hears each scroll position, its share of the header height and each change of the
 * stuck state.
 */
public class StickyNavLayoutViewpager extends LinearLayout {

    public interface onStickStateChangeListener {
        void onScrollChanged(int currentY);

        void onScrollPercent(float percent);

        void onStickChanged(boolean stuck);
    }

    private onStickStateChangeListener stickStateListener;
    private final int touchSlop;
    private int headerHeight;
    private int tabCount;
    private boolean stuck;
    private float downY;
    private float lastY;
    private boolean dragging;

    public StickyNavLayoutViewpager(Context context) {
        this(context, null);
    }

    public StickyNavLayoutViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
        stickStateListener = listener;
    }

    /**
     * With no tabs there is nothing to stick, so the header stays.
     */
    public void setTabCount(int count) {
        tabCount = count;
    }

    /**
     * Called after the header's children changed: measures the header again.
     */
    public void refreshHeader() {
        requestLayout();
    }

    /**
     * Selecting a tab whose page is shown whole scrolls the header away.
     */
    public void selectTab(boolean showWhole, int position) {
        if (showWhole) {
            scrollTo(0, maxScroll());
        }
    }

    private int maxScroll() {
        return tabCount > 0 ? headerHeight : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        headerHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, maxScroll())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (stickStateListener == null) {
            return;
        }
        stickStateListener.onScrollChanged(t);
        stickStateListener.onScrollPercent(headerHeight == 0 ? 0 : (float) t / headerHeight);
        boolean nowStuck = headerHeight > 0 && t >= headerHeight;
        if (nowStuck != stuck) {
            stuck = nowStuck;
            stickStateListener.onStickChanged(stuck);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if ((dy < -touchSlop && getScrollY() < maxScroll()) || (dy > touchSlop && getScrollY() > 0)) {
                    dragging = true;
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(0, (int) (lastY - event.getY()));
                lastY = event.getY();
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
