/*
 * Loads the market menu with a 145/26 request and its quotes with a 145/36 request, then stores
 * the result for the other requesters. start() registers with EventBus and sends the menu request,
 * and onEvent passes matching replies straight to the handler. The 26 reply is grouped by code in
 * buildStockList, which rebuilds app.mTMenu.menuList and supplies the quote request. The 36 reply
 * fills names and prices into that menu and into the raw reply list; the menu is cached as JSON
 * under txbj_menu and the list is saved through SqliteOperation. Depending on two flags it then
 * starts the notice requests or posts Hq26Event, and unregisters.
 */
package com.sellalia.common.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.event.Hq26Event;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RequestTmenuInfor {

    private static RequestTmenuInfor instance;
    private Context context;
    private String tag = RequestTmenuInfor.class.getSimpleName();
    /**
     * Sent with both requests; a reply whose first element carries another pageId is ignored.
     */
    private int requestPageId = -2;
    /**
     * The raw 26 reply, one element per code and date. A 26 reply must set it before a 36 reply is
     * handled, because that handling iterates over it.
     */
    List<TypeTmenu> tmenuList;
    /**
     * Read from the ini in the constructor, with a default of -1; notice requests start only when
     * it is 0.
     */
    private int openNoticeSetting = 0;
    private final QlMobileApp app;
    /**
     * Changed by setNoticeEnabled; when false, the notice requests are skipped and Hq26Event is
     * posted instead.
     */
    private boolean noticeEnabled = true;

    private RequestTmenuInfor(Context context) {
        this.context = context;
        app = QlMobileApp.getInstance();
        openNoticeSetting = app.getMIniFile().ReadInt("OpenImportantNotice", "openNotice", -1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int result = event.getResult();
        int arg1 = event.getArg1();
        Object obj = event.getObj();
        Message message = new Message();
        // The event carries the main type in arg1 and the child type in arg2; the handler reads
        // them the other way round, as the decoder's handler message has them.
        message.arg1 = event.getArg2();
        message.arg2 = arg1;
        message.obj = obj;
        message.what = result;
        L.i(tag, tag + ">>>onEvent--->type:" + type + "--->[" + result + "," + arg1 + "]");
        // Only type-0 events for 145/26 and 145/36 pass. handleMessage is called directly rather
        // than queued, so the reply is handled within this MAIN-thread subscriber call.
        if (type == 0 && event.getArg1() == 145 && (event.getArg2() == 26 || event.getArg2() == 36)) {
            handler.handleMessage(message);
        }
    }

    private void registerEventBus() {
        try {
            //注册广播
            if (!EventBus.getDefault().isRegistered(this)) {
                L.i(tag, tag + ">>>EventBus注册");
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                L.i(tag, tag + ">>>EventBus注销");
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private final Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            L.i(tag, tag + ">>>what:" + msg.what + " arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
            // Any result other than 100 is dropped and the instance stays registered.
            switch (msg.what) {
                case 100:
                    if (msg.arg1 == 26 && msg.arg2 == 145) {
                        List<TypeTmenu> replyList = (List<TypeTmenu>) msg.obj;
                        if (replyList == null || replyList.size() == 0) {
                            return;
                        }
                        // Only the first element's pageId is checked; the rest of the list is
                        // taken as part of the same reply.
                        if (replyList.get(0) == null || replyList.get(0).pageId != requestPageId) {
                            return;
                        }

                        tmenuList = replyList;
                        requestQuotes(tmenuList);
                    } else if (msg.arg1 == 36 && msg.arg2 == 145) {
                        List<StockInfo> stockList = (List<StockInfo>) msg.obj;
                        if (stockList == null || stockList.size() == 0) {
                            return;
                        }
                        if (stockList.get(0) == null || stockList.get(0).pageId != requestPageId) {
                            return;
                        }
                        applyStockInfo(stockList);
                        // The JSON written here is what RequestHq16Infor and RequestHq29Infor read
                        // back under txbj_menu.
                        app.spUtils.putString("txbj_menu", new Gson().toJson(app.mTMenu));

                        // Repeats the update on the full reply list, so entries that
                        // buildStockList did not keep in the menu also get names and prices. Kept
                        // entries are the same objects and are simply written twice.
                        for (StockInfo stockInfo : stockList) {
                            for (TypeTmenu typeTmenu : tmenuList) {
                                if (stockInfo != null && typeTmenu != null) {
                                    if (!StringUtils.isEmpty(stockInfo.zqdm) && !StringUtils.isEmpty(typeTmenu.code)) {
                                        if (StringUtils.equals(stockInfo.zqdm, typeTmenu.code)) {
                                            typeTmenu.name = stockInfo.zqmc;
                                            // Prices arrive as integers scaled by 10^priceTimes:
                                            // now 12345 with priceTimes 2 gives 123.45.
                                            typeTmenu.yesterday = stockInfo.yesterday * 1.0 / Math.pow(10.0, stockInfo.priceTimes);
                                            typeTmenu.noterday = stockInfo.now * 1.0 / Math.pow(10.0, stockInfo.priceTimes);
                                            typeTmenu.zqlb = stockInfo.zqlb;
                                        }
                                    }
                                }
                            }
                        }

                        //缓存tmenuList
                        SqliteOperation.getInstance(context).setTypeList(tmenuList);

                        //查询重要通告
                        if (openNoticeSetting == 0 && noticeEnabled) {
                            RequestImportantNoticeInfor.getInstance(context).start();
                        }
                        // When openNoticeSetting is non-zero and notices are enabled, neither this
                        // block nor the one above runs.
                        if (!noticeEnabled){
                            EventBus.getDefault().post(new Hq26Event());
                        }
                        // Unregistering ends the cycle; a later start() registers again and sends
                        // a new menu request.
                        release();
                    }
                    break;
            }
        }
    };

    private void requestTmenu() {
        app.isForTxbj = false;
        if (app.mHqNet != null) {
            // The market id comes from the ini entry market/bd, with a default of 0.
            int bd = app.getMIniFile().ReadInt("market", "bd", 0);
            HqNetProcess.requestMarketData(app.mHqNet, bd, 0, requestPageId);
        }
    }

    public static RequestTmenuInfor getInstance(Context mContext) {
        if (instance == null) {
            instance = new RequestTmenuInfor(mContext);
        }
        return instance;
    }

    private void release() {
        unregisterEventBus();
    }

    /**
     * 构建代码列表，批量查询行情信息
     *
     * @param tmenuList
     */
    private void requestQuotes(List<TypeTmenu> tmenuList) {
        List<Integer> reqFields = new ArrayList<>();
        reqFields.add(10);
        reqFields.add(9);
        reqFields.add(30);
        reqFields.add(1);
        reqFields.add(19);
        reqFields.add(5);
        reqFields.add(11);
        if (app != null) {
            if (app.mHqNet != null) {
                // buildStockList runs only when mHqNet is present, so without a network object the
                // menu list keeps its old contents.
                HqNetProcess.requestStockListPage(app.mHqNet, buildStockList(tmenuList), reqFields, requestPageId);
            }
        }
    }

    /**
     * Matches each quote to menu entries by exact code; a code present in several entries updates
     * all of them.
     */
    private void applyStockInfo(List<StockInfo> stockList) {
        List<TypeTmenu> menuList = app.mTMenu.menuList;
        for (StockInfo stockInfo : stockList) {
            for (TypeTmenu typeTmenu : menuList) {
                if (stockInfo == null || typeTmenu == null)
                    continue;
                if (!StringUtils.isEmpty(stockInfo.zqdm) && !StringUtils.isEmpty(typeTmenu.code) && StringUtils.equals(stockInfo.zqdm, typeTmenu.code)) {
                    typeTmenu.name = stockInfo.zqmc;
                    typeTmenu.yesterday = stockInfo.yesterday * 1.0 / Math.pow(10.0, stockInfo.priceTimes);
                    typeTmenu.noterday = stockInfo.now * 1.0 / Math.pow(10.0, stockInfo.priceTimes);
                    typeTmenu.zqlb = stockInfo.zqlb;
                }
            }
        }
    }

    public void start() {
        registerEventBus();
        requestTmenu();
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }

    private List<StockInfo> buildStockList(List<TypeTmenu> tmenuList) {
        // The shared menu list is emptied first and then refilled with one entry per run of equal
        // codes.
        app.mTMenu.menuList.clear();
        List<StockInfo> stockInfoList = new ArrayList<>();
        List<Integer> tmpDateList = new ArrayList<>();
        String lastCode = "";
        int i = 0;
        for (TypeTmenu tmenu : tmenuList) {
            // Only consecutive equal codes merge; a code that reappears after a different one gets
            // a second StockInfo and a second menu entry.
            if (!TextUtils.equals(lastCode, tmenu.code)) {
                StockInfo stockInfo = new StockInfo();
                stockInfo.market = tmenu.market;
                stockInfo.zqdm = tmenu.code;
                stockInfoList.add(stockInfo);

                //代码变化时，把上一个代码的日期列表合并到菜单
                if (i != 0) {
                    // Example: codes A, A, B give StockInfos for A and B. At B, the second A
                    // element is added to the menu with those A dates that are not before today,
                    // and at the end B is added with its own.
                    TypeTmenu temp = tmenuList.get(i - 1);
                    temp.dateList.clear();
                    temp.dateList.addAll(tmpDateList);
                    app.mTMenu.menuList.add(temp);
                }
                tmpDateList.clear();
            }
            // Dates are compared as integers with today's date, which is parsed again for every
            // element.
            int curData = Integer.parseInt(DateUtils.getCurDate());
            if (tmenu.date >= curData) {
                tmpDateList.add(tmenu.date);
            }

            // The last element is flushed here because no later change of code would add it.
            if (i == tmenuList.size() - 1) {
                TypeTmenu temp = tmenuList.get(i);
                temp.dateList.clear();
                temp.dateList.addAll(tmpDateList);
                app.mTMenu.menuList.add(temp);
            }
            lastCode = tmenu.code;
            i++;
        }

        if (QlMobileApp.getInstance().getIsDebug()) {
            for (TypeTmenu tmenu : app.mTMenu.menuList) {
                StringBuilder builder = new StringBuilder();
                builder.append("股票代码:");
                builder.append(tmenu.code).append("日期：");
                for (Integer date : tmenu.dateList) {
                    builder.append(date).append("/");
                }
                L.d(tag, builder.toString());
            }
        }

        L.i(tag, tag + ">>>decode_145_26:qlApp.mTMenu.menuList:" + app.mTMenu.menuList);
        return stockInfoList;
    }
}
