/*
 * Horizontal scroll view that mirrors its scroll position onto a linked group of views given
 * through setViews. Each scroll change walks the list: the default handling runs for this view
 * itself, and every other member gets scrollTo. With no list set, scroll changes are ignored.
 * Touches record this view as the fragment's headerScrollView.
 */
package com.brisavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.brisavex.common.fragment.AdvanceTransferFragment;
import com.sellalia.utils.L;

import java.util.List;

public class HScrollViewYYZZ extends HorizontalScrollView {
    private List<HScrollViewYYZZ> linkedViews;
    AdvanceTransferFragment fragment;

    public HScrollViewYYZZ(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HScrollViewYYZZ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewYYZZ(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int newX, int newY, int oldx, int oldy) {
        L.d("坐标数据", "==="+"oldx:" + oldx + "===oldy:"
                + oldy + "===newX:" + newX + "===newY:" + newY);

        if (linkedViews == null) {
            return;
        } else {
            // A peer's scrollTo fires that peer's own onScrollChanged, which repeats the loop. The
            // repeat ends once positions match, because scrolling to the current position reports
            // no change.
            for (View view : linkedViews) {
                if (this == view) {
                    super.onScrollChanged(newX, newY, oldx, oldy);
                } else {
                    // 同步滚动位置
                    view.scrollTo(newX, newY);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The instanceof test adds only a null check here, since the field is already declared as
        // AdvanceTransferFragment.
        if (fragment != null && fragment instanceof AdvanceTransferFragment) {
            fragment.headerScrollView = this;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * This view gets default scroll handling only if it is itself in the list.
     */
    public void setViews(List<HScrollViewYYZZ> scrollViews, AdvanceTransferFragment fragment) {
        linkedViews = scrollViews;
        this.fragment = fragment;
    }
}
