/*
 * Relays command-36 list results for market code 145 to the view, tagged with the page id from the
 * event info.
 */
package com.sellalia.common.hq.presenter;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.hq.viewipl.IHq36View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class Hq36Presenter extends BasePresenterNew<IHq36View> {

    @Override
    public void onHqEvent(int type, int marketCode, int cmdString, int cmdBackString, Object object, LiveEventBusInfo eventInfo) {
        if (cmdString == 36 && marketCode == 145) {//行情36
            L.i(tag, "onEvent--->type:行情--->[" + type + "," + cmdString + "]");
            switch (type) {
                case 100:  //通知Success类型事件
                    // The payload is cast to a raw List without a type check, so the sender must
                    // post a List for this command and market.
                    List hsList = (List) object;
                    getView().onStockList(hsList, eventInfo.pageId);
                    break;
                // Type 102 gives the view an empty list for the same page id in place of a
                // payload.
                case 102:
                    getView().onStockList(new ArrayList<>(), eventInfo.pageId);
                    break;
            }
        }
    }

    protected Hq36Presenter() {
        super(null);
    }
}
