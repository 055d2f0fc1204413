/*
 * Sends a packet 81 request through the netty connection fetched when the presenter is built, and
 * listens for quote events with subscriber 4 and sub-command 0x51. A CybPreResp reply goes to the
 * IHq0481View. A ReLoadBean reply sends the same request again, using its offset as the address.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.ReLoadBean;
import com.sellalia.common.hq.viewipl.IHq0481View;
import com.sellalia.common.kcbcyb.CybPreResp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;

/**
 * 科创版，创业版获取盘前的数据
 */
public class Hq0481Presenter extends BasePresenterNew<IHq0481View> {


    private final IOptHqNetty optNetty = NettyManager.getInstance().getHqNetByType(2);
    private static final String TAG = Hq0481Presenter.class.getSimpleName();

    public Hq0481Presenter(IHq0481View view, Lifecycle lifecycle) {
        super(lifecycle);
        setView(view);
    }

    /**
     * 科创版，创业版查询盘前成交价
     */
    public void requestHqData(int addr){
        HqNetProcess.requestPacket81(optNetty,addr);
    }

    @Override
    public void onHqEvent(int type, int subscriberIndex, int subCmd, int serviceType, Object o, LiveEventBusInfo info) {
        // Error types -101 and 102 still call onCybPreResp with an empty CybPreResp, so the view
        // gets an answer on failure too.
        if (subscriberIndex == 4 && subCmd == 0x51 ) {
            L.i(TAG , "onEvent--->type:行情" + "--->[" + type + "," + subCmd + "]");
            switch (type){
                case -101:
                case 102:
                    String msg = (String) o;
                    L.e(TAG, "[04,81] Response err:" + msg);
                    if (getView() != null) {
                        getView().onCybPreResp(new CybPreResp());
                    }
                    break;
                case 100:
                    if (o instanceof CybPreResp && getView() != null) {
                        getView().onCybPreResp((CybPreResp) o);
                    }else if(o instanceof ReLoadBean){

                        // No view check is needed here because only a new request is sent.
                        requestHqData(((ReLoadBean)o).offset);
                    }
                    break;
            }
        }
    }
}
