/*
 * Requests a type-menu stock page for a TypeTmenu over the default quote connection, using the
 * field ids stored by spUtils, and forwards StockListData replies of type 100 or 101 to the
 * IHq27View.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.hq.viewipl.IHq27View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.utils.L;

import java.util.List;

public class Hq27Presenter extends BasePresenterNew<IHq27View> {

    private static final String TAG = Hq27Presenter.class.getSimpleName();

    public Hq27Presenter(IHq27View im, Lifecycle lifecycle) {
        super(lifecycle);
        setView(im);
    }

    public void requestStockList(TypeTmenu item, int requestType){
        // The field id list is read on every request, so a changed stored selection takes effect
        // on the next call.
        List<Integer> filedsIdList = QlMobileApp.getInstance().spUtils.loadTxbjFiledArray();
        HqNetProcess.requestTypeMenuPage(NettyManager.getInstance().getHqNet(), item, filedsIdList, requestType , true);
    }

    @Override
    public void onHqEvent(int type, int subscriberIndex, int subCmd, int serviceType, Object o, LiveEventBusInfo info) {
        L.i(TAG , "onEvent--->type:行情27" + "--->[" + type + "," + subCmd + "]");
        switch (type){
            case 100:
            case 101:
                if (o instanceof StockListData) {
                    // The last argument is true only for type 101, and no sub-command filter is
                    // applied before this point.
                    getView().onStockListData((StockListData) o,serviceType,type == 101);
                }
                break;
        }
    }
}
