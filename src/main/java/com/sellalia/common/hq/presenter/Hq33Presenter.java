/*
 * Sends trend requests through a connection supplied by the caller and hands each type-100
 * TrendData event to the view; no other event type is handled.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.hq.viewipl.IHq33View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;

public class Hq33Presenter extends BasePresenterNew<IHq33View> {

    public Hq33Presenter(IHq33View baseView, Lifecycle lifecycle) {
        super(lifecycle);
        // The returned connection is not kept; requestTrend sends through whatever connection the
        // caller passes in.
        NettyManager.getInstance().getHqNet();
        setView(baseView);
    }

    public void requestTrend(IOptHqNetty hqNetExt, TrendBean trendBean, int reqQsId) {
        HqNetProcess.requestTrend(hqNetExt, trendBean, reqQsId);
    }

    @Override
    public void onHqEvent(int type, int marketCode, int cmdString, int cmdBackString, Object object, LiveEventBusInfo eventInfo) {
        // Neither the command nor the market code is checked here, so any type-100 event carrying
        // TrendData reaches the view.
        switch (type) {
            case 100:      // 执行前必须判空
                L.d("request_hq_33>>>响应hq33<<<");
                if (object instanceof TrendData)
                    if (getView() != null) {
                        getView().onTrendData((TrendData) object);
                    }
                break;
        }
    }

}
