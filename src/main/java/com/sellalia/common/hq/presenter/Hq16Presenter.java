/*
 * Sends QuanXiBean requests over the default quote connection from NettyManager, and forwards each
 * QuanXiList reply, with its serviceType, to the IHq16View.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.hq.viewipl.IHq16View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.utils.L;

/**
 * 全息数据标签
 */
public class Hq16Presenter extends BasePresenterNew<IHq16View> {

    private static final String TAG = Hq16Presenter.class.getSimpleName();

    public Hq16Presenter(IHq16View im, Lifecycle lifecycle) {
        super(lifecycle);
        setView(im);
    }

    public void requestQuanXi(QuanXiBean bean){
        HqNetProcess.requestQuanXi(NettyManager.getInstance().getHqNet(), bean);
    }

    @Override
    public void onHqEvent(int type, int subscriberIndex, int subCmd, int serviceType, Object o, LiveEventBusInfo info) {
        // No sub-command or subscriber filter is applied, so every quote event is logged and any
        // QuanXiList of type 100 or 101 reaches the view.
        L.i(TAG , "onEvent--->type:行情10" + "--->[" + type + "," + subCmd + "]");
        switch (type){
            case 100:
            case 101:
                if (o instanceof QuanXiList) {
                    getView().onQuanXiList((QuanXiList) o, serviceType);
                }
                break;
        }
    }

}
