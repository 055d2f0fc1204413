/*
 * A ListView that measures itself at full content height, so every row shows inside a scrolling
 * parent. When it is created from XML, it also looks up a QLMTxbjFragment, either from
 * TxbjActivity's fragment field or from the options trade service when the context's class name
 * equals that service's trade token.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.router.ARouterUtils;

public class CustomListView extends ListView {

    private QLMTxbjFragment fragment = null;

    /**
     * fragment stays null with the other two constructors, and also when there is no service, no
     * match, or a fragment of another type.
     */
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(context instanceof TxbjActivity) {
            fragment = ((TxbjActivity) context).fragment;
        } else {
            if(ARouterUtils.getOptionsTradeService() != null){
                if(context.getClass().getName().equals(ARouterUtils.getOptionsTradeService().getTradeToken())) {
                    BaseFragment baseFragment = ARouterUtils.getOptionsTradeService().createTradeFragment(context);
                    if (baseFragment != null && baseFragment instanceof QLMTxbjFragment) {
                        fragment = (QLMTxbjFragment) baseFragment;
                    }
                }
            }
        }
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since the mode
        // occupies its top two bits; AT_MOST with this size lets the list take its full height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(fragment == null) {
            ev.getAction();
        }

        if(ev.getAction() == MotionEvent.ACTION_CANCEL) {
            ev.getHistorySize();
        }

        return super.onTouchEvent(ev);
    }
}
