/*
 * Pages through option notification data. requestNextPage asks for up to PIER_NUM entries starting
 * at startIndex. onHqEvent appends each reply to stockList and asks for the next page until a
 * short page arrives. The full list then goes to the IHq29View and the paging state is reset.
 */
package com.sellalia.common.hq.presenter;

import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.NoticeInfo;
import com.sellalia.common.bean.OptionNotificationQueryBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.hq.viewipl.IHq29View;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class Hq29Presenter extends BasePresenterNew<IHq29View> {

    private static final String TAG = Hq29Presenter.class.getSimpleName();

    private IOptHqNetty optNettyTwo;

    private List<StockInfo> stockList = new ArrayList<>();

    /**
     * 每页请求
     */
    private final int PIER_NUM = 10;

    /**
     * Shared between requestNextPage and onHqEvent; only the event handler advances or resets it.
     */
    private int startIndex;//请求数据起始下标
    private int pkgCount; // 接口每次返回数据包的个数

    protected Hq29Presenter() {
        super(null);
    }

    public void requestNextPage(int pageId){
        OptionNotificationQueryBean bean = new OptionNotificationQueryBean();
        bean.start = (short) startIndex;
        bean.amount = PIER_NUM;
        List<Integer> optionList = new ArrayList<>();
        MIniFile iniFile = app.getTradMIniFile();
        // cn gives how many entries, c1 to cn, to read. Each entry's second comma-separated field
        // must parse as an int or parseInt throws, and the first field is only logged.
        int count = iniFile.ReadInt("opt_重要通告查询", "cn", 0);
        for (int i = 0; i < count; i++) {
            String append = "c" + (i + 1);
            String line = iniFile.ReadString("opt_重要通告查询", append, "");
            String A = STD.getValue(line, 1, ',');
            String B = STD.getValue(line, 2, ',');
            L.i(TAG,"opt_重要通告查询:" + A + "//" + B);
            optionList.add(Integer.parseInt(B));
        }
        // For follow-up pages, onHqEvent passes the reply's serviceType here as pageId.
        HqNetProcess.requestOptionNotification(optNettyTwo,bean,optionList,pageId);
    }

    @Override
    public void onHqEvent(int type, int subscriberIndex, int subCmd, int serviceType, Object o, LiveEventBusInfo info) {
        if (subscriberIndex != 0x91 || subCmd != 0x1D) {
            return;
        }
        cn.seldato.skin.manager.util.L.logError(TAG , "onEvent--->type:行情" + "--->[" + type + "," + subCmd + "]");
        switch (type){
            case 100:
                if (o instanceof NoticeInfo) {
                    // With no view attached, the reply is dropped without advancing startIndex or
                    // storing its stocks.
                    if(getView() != null){
                        NoticeInfo noticeInfo = (NoticeInfo) o;
                        pkgCount = noticeInfo.pkgNum;
                        startIndex += pkgCount;
                        cn.seldato.skin.manager.util.L.logDebug("29接口返回数据包的个数------>" + pkgCount);
                        //每页数据请求个数PIER_NUM，如果小于PIER_NUM,就表示接完了所有的数据
                        stockList.addAll(noticeInfo.infos);//保留所有的股票数据
                        // Example: 25 notices arrive as pages of 10, 10 and 5. startIndex goes to
                        // 10, 20 and then 25, two follow-up requests are sent, and the 5-entry
                        // page delivers all 25 and resets startIndex to 0. Only a page shorter
                        // than PIER_NUM ends the chain.
                        if(pkgCount == PIER_NUM){
                            requestNextPage(serviceType);
                        } else {
                            // A copy is delivered because stockList is cleared right after.
                            ArrayList<StockInfo> three = new ArrayList<>(stockList);
                            getView().onStockInfoList(three,noticeInfo.pageId);
                            stockList.clear();
                            startIndex = 0;
                        }
                    }
                }
                break;
            case 102:
                // Discards the accumulated stocks and resets startIndex.
                stockList.clear();
                startIndex = 0;
                break;
        }
    }
}
