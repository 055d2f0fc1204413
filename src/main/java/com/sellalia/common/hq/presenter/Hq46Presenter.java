/*
 * Requests command-46 data for one code over the type-2 connection and passes to the view only the
 * replies whose code matches the most recent request, with a true flag for type 101.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.hq.viewipl.IHq46View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;

public class Hq46Presenter extends BasePresenterNew<IHq46View> {

    private final IOptHqNetty netty;
    /**
     * Overwritten by each requestByCode call, so a late reply for an earlier code is dropped once
     * a new code has been requested.
     */
    private String code;

    public Hq46Presenter(IHq46View baseView, Lifecycle lifecycle) {
        super(lifecycle);
        setView(baseView);
        netty = NettyManager.getInstance().getHqNetByType(2);
    }

    public void requestByCode(String code, int marketType) {
        this.code = code;
        HqNetProcess.requestByCodeMarket(netty, code, marketType);
    }

    @Override
    public void onHqEvent(int type, int marketCode, int cmdString, int cmdBackString, Object object, LiveEventBusInfo eventInfo) {
        if (marketCode == 145 && cmdString == 46) {
            L.i(tag, "onEvent--->type:行情--->[" + type + "," + cmdString + "]");
            switch (type) {
                case 100:      // 执行前必须判空
                case 101:      // 执行前必须判空
                    if (getView() != null && object instanceof Hq46Bean) {
                        Hq46Bean hq46Bean = (Hq46Bean) object;
                        // Before any requestByCode call the stored code is null, so equals is
                        // false and every reply is ignored; requesting A and then B drops a later
                        // reply for A.
                        if (hq46Bean.code.equals(code)) {
                            getView().onHq46Bean(hq46Bean, type == 101);
                        }
                    }
                    break;
            }
        }
    }
}
