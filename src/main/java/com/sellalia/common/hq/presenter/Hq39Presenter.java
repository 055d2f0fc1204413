/*
 * Builds and sends command-39 requests over the type-2 connection and hands KcbCybResp replies for
 * market code 145 to the view through onResult. Each request carries the hash stored under the
 * kcb_sha1 preference key; this class only reads that key and never writes it.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.Hq39Bean;
import com.sellalia.common.hq.viewipl.IRespView;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

public class Hq39Presenter extends BasePresenterNew<IRespView> {
    private static final String tag6 = Hq39Presenter.class.getSimpleName();

    private final IOptHqNetty netty;

    public Hq39Presenter(IRespView baseView, Lifecycle lifecycle) {
        super(lifecycle);
        setView(baseView);
        netty = NettyManager.getInstance().getHqNetByType(2);
    }

    /**
     * The int offset is narrowed to a byte for the type field, so only its low eight bits are
     * sent; for example 257 becomes 1.
     */
    public void requestKcbData(byte market, int offset) {
        Hq39Bean hq39Bean = new Hq39Bean();
        hq39Bean.market = market;
        hq39Bean.type = (byte) offset;
        // The preference is read on every call, so a hash stored elsewhere after construction is
        // picked up by the next request.
        hq39Bean.sha1 = SPUtils.getInstance(QlMobileApp.getInstance().getContext()).getString("kcb_sha1");
        HqNetProcess.requestHq39(netty, hq39Bean);
    }

    @Override
    public void onHqEvent(int type, int marketCode, int cmdString, int cmdBackString, Object object, LiveEventBusInfo eventInfo) {
        if (marketCode == 145 && cmdString == 39) {
            L.i(tag6, "onEvent--->type:行情--->[" + type + "," + cmdString + "]");
            switch (type) {
                case 100:      // 执行前必须判空
                case 101:      // 执行前必须判空
                    if (object instanceof KcbCybResp) {
                        KcbCybResp mKcbCybResp = (KcbCybResp) object;
                        if (getView() != null)
                            getView().onResult(mKcbCybResp);
                    }
                    break;
            }
        }
    }
}
