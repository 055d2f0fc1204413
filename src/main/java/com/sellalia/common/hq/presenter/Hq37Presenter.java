/*
 * Requests a stock list over the type-2 connection and pushes the StockInfos from each command-37
 * StockListData event to the view. Types 100 and 101 are handled the same way; any other type, or
 * a payload of another class, is ignored. No market code is checked, so command-37 events from
 * every market reach this view.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.hq.viewipl.IHq37View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;

public class Hq37Presenter extends BasePresenterNew<IHq37View> {
    private static final String tag5 = Hq37Presenter.class.getSimpleName();
    /**
     * Fetched once in the constructor from NettyManager with type 2 and reused by every
     * requestStocks call.
     */
    private final IOptHqNetty netty;

    public Hq37Presenter(IHq37View baseView, Lifecycle lifecycle) {
        super(lifecycle);
        netty = NettyManager.getInstance().getHqNetByType(2);
        setView(baseView);
    }

    /**
     * Sends the bean as given; results arrive later through onHqEvent rather than as a return
     * value.
     */
    public void requestStocks(Hq37Bean hq37Bean) {
        L.i(tag5, "request_hq_37");
        HqNetProcess.requestHq37(netty, hq37Bean);
    }

    @Override
    public void onHqEvent(int type, int marketCode, int cmdString, int cmdBackString, Object object, LiveEventBusInfo eventInfo) {
        if (cmdString == 37) {
            L.i(tag5, "onEvent--->[" + type + "," + cmdString + "]");
            switch (type) {
                case 100:      //通知Success类型事件
                    if (object instanceof StockListData) {
                        StockListData mStockListData = (StockListData) object;
                        if (getView() != null)
                            getView().onStockInfos(mStockListData.mStockInfos);
                    }
                    break;
                case 101:       //通知reload 类型事件
                    if (object instanceof StockListData) {
                        StockListData mStockListData = (StockListData) object;
                        if (getView() != null)
                            getView().onStockInfos(mStockListData.mStockInfos);
                    }
                    break;
            }
        }
    }
}
