/*
 * Passes a QQDetailList to the IHq14View when a quote event has type 100 and sub-command 0x0E and
 * a view is attached; all other events are ignored.
 */
package com.sellalia.common.hq.presenter;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.hq.viewipl.IHq14View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;

public class Hq14Presenter extends BasePresenterNew<IHq14View> {

    @Override
    public void onHqEvent(int type, int subscriberIndex, int subCmd, int serviceType, Object o, LiveEventBusInfo info) {
        if (100 == type && 0x0E == subCmd) {
            if (o instanceof QQDetailList) {
                if(getView()!=null){
                    getView().onQQDetailList((QQDetailList)o);
                }
            }
        }
    }

    protected Hq14Presenter() {
        super(null);
    }
}
