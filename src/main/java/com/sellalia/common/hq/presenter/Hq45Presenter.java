/*
 * Forwards command-45 Hq45Bean events for market code 145 to the view, flagged true for type 101
 * and false for type 100, and offers an unsubscribe that sends a market request over the type-2
 * connection.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.hq.viewipl.IHq45View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;

public class Hq45Presenter extends BasePresenterNew<IHq45View> {

    private final IOptHqNetty netty;

    public Hq45Presenter(IHq45View baseView, Lifecycle lifecycle) {
        super(lifecycle);
        setView(baseView);
        netty = NettyManager.getInstance().getHqNetByType(2);
    }

    @Override
    public void onHqEvent(int type, int marketCode, int cmdString, int cmdBackString, Object object, LiveEventBusInfo eventInfo) {
        if (marketCode == 145 && cmdString == 45) {
            L.i(tag, "onEvent--->type:行情--->[" + type + "," + cmdString + "]");
            switch (type) {
                case 100:      // 执行前必须判空
                case 101:      // 执行前必须判空
                    if (getView() != null) {
                        // The payload is cast without an instanceof check, so the event source
                        // must deliver an Hq45Bean for these two types.
                        Hq45Bean hq45Bean = (Hq45Bean) object;
                        getView().onHq45Bean(hq45Bean, type == 101);
                    }
                    break;
            }
        }
    }

    /**
     * Passes the fixed value 2 to HqNetProcess.requestByMarket; this class has no other request
     * method.
     */
    public void unsubscribe() {
        HqNetProcess.requestByMarket(netty, 2);
    }
}
