/*
 * Forwards single-stock quote data with sub-command 0x0A to the IHq10View as StockInfo objects.
 * requestData and requestFieldData both send a stock page request for a code and a count.
 * onHqEvent passes each matching StockInfo on together with its serviceType and a flag that
 * depends on the event type.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.hq.viewipl.IHq10View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

/**
 * 已订阅，传数据主动推送过来10
 */

public class Hq10Presenter extends BasePresenterNew<IHq10View> {

    private static final String TAG = Hq10Presenter.class.getSimpleName();

    public Hq10Presenter(IHq10View im, Lifecycle lifecycle) {
        super(lifecycle);
        setView(im);
    }

    /**
     * 主动请求
     */
    public void requestData(int market, String zqdm, int count){
        // Uses the default quote connection from NettyManager, while requestFieldData takes its
        // connection from the caller.
        HqNetProcess.requestStockPage(NettyManager.getInstance().getHqNet(), market,zqdm, count);
    }


    @Override
    public void onHqEvent(int type, int subscriberIndex, int subCmd, int serviceType, Object o, LiveEventBusInfo info) {
        // Every other sub-command is ignored, whatever the type or subscriber index.
        if (subCmd != 0x0A) {
            return;
        }
        L.i(TAG , "onEvent--->type:行情10" + "--->[" + type + "," + subCmd + "]");
        switch (type){
            // Type 100 passes false and type 101 passes true as the third onStockInfo argument;
            // other types are dropped.
            case 100:
                if (o instanceof StockInfo) {
                    getView().onStockInfo((StockInfo) o, serviceType, false);
                }
                break;
            case 101:
                if (o instanceof StockInfo) {
                    getView().onStockInfo((StockInfo) o, serviceType, true);
                }
                break;
        }
    }

    /**
     * 定制行情标签查询分站行情数据
     */
    public void requestFieldData(IOptHqNetty optNetty, int sourceTag, String zqdm, int count) {
        String section;
        if(HqUtil.isQq(sourceTag)) {
            section = "filed10_期权";
        }else{
            section = "filed10_全部";
        }
        String strings = QlMobileApp.getInstance().getHqCfg().ReadString(section, "field", "");
        String[] split = strings.split(",");
        byte[] dataFiledBuf = new byte[split.length];
        if(sourceTag == 3){
            dataFiledBuf = new byte[split.length+ 1];
            dataFiledBuf[split.length] = 's';
        }
        int n = 0;
        for (String s : split) {
            dataFiledBuf[n] = (byte) Integer.parseInt(s);
            n++;
        }

        // sourceTag is passed in the market position of the page request.
        HqNetProcess.requestStockPage(optNetty, sourceTag,zqdm, count);
    }
}
