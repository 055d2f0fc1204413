/*
 * Sends trend-page requests over the type-2 connection in two variants, one setting childType 104
 * with applyType 9 and one setting childType 48 with applyType 0, and forwards TrendData or error
 * text for market code 4 to the view. The helpers change the passed TrendBean before sending, so a
 * bean reused for both variants keeps whichever settings were applied last.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;

public class Hq_04_48_104_Presenter extends BasePresenterNew<IHq_04_48_104_View> {
    private static final String tag8 = Hq_04_48_104_Presenter.class.getSimpleName();
    private final IOptHqNetty netty;

    public Hq_04_48_104_Presenter(IHq_04_48_104_View baseView, Lifecycle lifecycle) {
        super(lifecycle);
        netty = NettyManager.getInstance().getHqNetByType(2);
        setView(baseView);
    }

    public void requestTrend(TrendBean trendBean) {
        requestTrendWithType(trendBean, 104);
    }

    public void requestBasicTrend(TrendBean trendBean) {
        requestBasicTrendWithType(trendBean, 48);
    }

    /**
     * optNo is sent apart from childType, so requestTrendWithType(bean, 48) still marks the bean
     * as 104; only the one-argument wrappers keep the two equal.
     */
    public void requestTrendWithType(TrendBean trendBean, int optNo) {
        trendBean.childType = 104;
        trendBean.applyType = 9;
        HqNetProcess.requestTrendPage(netty, trendBean, optNo);
    }

    public void requestBasicTrendWithType(TrendBean trendBean, int optNo) {
        trendBean.childType = 48;
        trendBean.applyType = 0;
        HqNetProcess.requestTrendPage(netty, trendBean, optNo);
    }

    @Override
    public void onHqEvent(int type, int marketCode, int cmdString, int cmdBackString, Object object, LiveEventBusInfo eventInfo) {
        // The sent and returned commands must each be 48 or 104, so a 48 request answered under
        // 104 still reaches the view; the two variants are not told apart.
        if (marketCode == 4 && (cmdString == 48 || cmdString == 104) && (cmdBackString == 48 || cmdBackString == 104)) {
            L.i(tag8, "onEvent--->type:行情--->[" + type + "," + cmdString + "]");
            switch (type) {
                case -101:
                    if (getView() != null) {
                        getView().onError((String) object);
                    }
                    break;
                case 100:  //通知Success类型事件
                case 101:
                    if (object instanceof TrendData && getView() != null) {
                        getView().onTrendData((TrendData) object);
                    }
                    break;
            }
        }
    }
}
