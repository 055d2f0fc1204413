/*
 * Loads the app-wide stock menu. It sends the 26 request, groups the reply rows by code into
 * app.mTMenu, then sends the 36 quote request for those codes and writes names, prices and
 * category back onto the menu entries. The result is saved as JSON under "txbj_menu" and stored in
 * the database, and it may start ImportantNoticeService; one second later the service stops. A
 * timer started in onCreate re-sends the menu request on each tick while the shared menu is empty,
 * and stops the service once it has entries. Replies come through onEvent, which calls
 * quoteHandler directly, and through the network object whose handler requestTmenu and
 * requestMenuQuotes set.
 */
package com.sellalia.common.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.utils.L;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public final class TmenuService extends Service {

    private QlMobileApp app;
    /**
     * The raw 26 reply, one row per code and date. Only a 26 reply sets it, and the 36 branch
     * needs it set.
     */
    private List<TypeTmenu> tmenuList;

    /**
     * Besides posted messages, onEvent calls handleMessage directly, so this code also runs inside
     * the EventBus dispatch on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i("TmenuService", "TmenuService>>>what:" + msg.what + " arg1:" + msg.arg1 +",arg2:"+ msg.arg2);
            switch (msg.what) {
                case 100:
                    switch (msg.arg1) {
                        case 26:
                            if (msg.arg2 == 145) {
                                List<TypeTmenu> replyList = (List<TypeTmenu>) msg.obj;
                                // Only a non-empty reply whose first row carries page id -2, the
                                // tag requestTmenu uses, is accepted.
                                if (null != replyList && replyList.size() != 0 && null != replyList.get(0) && replyList.get(0).pageId == -2) {
                                    tmenuList = replyList;
                                    requestMenuQuotes(tmenuList);
                                }
                            }
                            break;
                        case 36:
                            if (msg.arg2 == 145) {
                                List<StockInfo> list = (List<StockInfo>) msg.obj;
                                if (list == null || list.size() == 0 || list.get(0) == null || list.get(0).pageId != -2) {
                                    break;
                                }
                                // Updates the grouped menu before it is serialized, so the saved
                                // JSON already holds the new names and prices.
                                applyStockInfo(list);
                                String mTMenuStr = new Gson().toJson(app.mTMenu);
                                app.spUtils.putString("txbj_menu", mTMenuStr);

                                //匹配代码
                                for (StockInfo info : list) {
                                    // The grouped menu holds the same objects as the last row of
                                    // each code run in tmenuList. This second pass therefore also
                                    // fills the earlier rows of each run, which only tmenuList
                                    // holds, and that full list goes to the database.
                                    for (TypeTmenu tMenuInfo : tmenuList) {
                                        if (info == null || tMenuInfo == null || StringUtils.isEmpty(info.zqdm) || StringUtils.isEmpty(tMenuInfo.code))
                                            continue;
                                        if (StringUtils.equals(info.zqdm, tMenuInfo.code)) {
                                            tMenuInfo.name = info.zqmc;
                                            // Prices arrive as integers scaled by 10^priceTimes;
                                            // for example, 123450 with priceTimes 3 gives 123.45.
                                            tMenuInfo.yesterday = info.yesterday * 1.0 / Math.pow(10, info.priceTimes);
                                            tMenuInfo.noterday = info.now * 1.0 / Math.pow(10, info.priceTimes);
                                            tMenuInfo.zqlb = info.zqlb;
                                        }
                                    }
                                }
                                SqliteOperation operation = SqliteOperation.getInstance(getApplicationContext());
                                operation.setTypeList(tmenuList);

                                // The notice service starts only when the ini value is exactly 0;
                                // a missing entry reads as -1 and leaves it off. On Android 8 and
                                // later, startForegroundService obliges that service to call
                                // startForeground soon.
                                if (app.getMIniFile().ReadInt("OpenImportantNotice", "openNotice", -1) == 0) {
                                    Intent intent = new Intent(getApplicationContext(), ImportantNoticeService.class);
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(intent);
                                    } else {
                                        startService(intent);
                                    }
                                }

                                // stopSelf runs one second later; onDestroy then cancels the timer
                                // and unregisters.
                                quoteHandler.sendEmptyMessageDelayed(1000, 1000);
                            }
                            break;
                    }
                    break;
                case 1000:
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * 请求菜单列表数据
     */
    private void requestTmenu() {
        registerEventBus();
        // Registers before every request so the reply is received; repeated calls from the timer
        // are ignored by registerEventBus.
        app.isForTxbj = false;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(quoteHandler);
            // The market comes from the ini entry "market"/"bd", default 0; page id -2 tags the
            // request for the handler's check.
            int market = app.getMIniFile().ReadInt("market", "bd", 0);
            HqNetProcess.requestMarketData(app.mHqNet, market, 0, -2);
        }
    }

    private void startPolling() {
        // Each tick re-sends the menu request while app.mTMenu is null or empty. Once
        // buildMenuList has filled it, the next tick unregisters and stops the service, even if
        // the 36 reply has not arrived.
        RxTimer.interval(0,15000,()->{
            if (app.mTMenu == null || app.mTMenu.menuList == null || app.mTMenu.menuList.size() == 0) {
                requestTmenu();
            }else {
                unregisterEventBus();
                stopSelf();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A service started with startForegroundService must call startForeground soon, hence the
        // low-importance channel and empty notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("service_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(getApplicationContext(), "service_01").build();
                startForeground(1, notification);
            }
        }

        app = QlMobileApp.getInstance();

        // app must be set first, since the first tick reads app.mTMenu.
        startPolling();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before unregistering; otherwise a late tick could call
        // requestTmenu and register again.
        RxTimer.cancelIntervalTimer();
        unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 接收并处理EventBus发来的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent responseEvent) {
        int type = responseEvent.getType();
        int arg1 = responseEvent.getResult();
        int arg2 = responseEvent.getArg2();
        int arg3 = responseEvent.getArg1();
        Object obj = responseEvent.getObj();
        L.i("TmenuService", "TmenuService>>>onEvent--->type:" + type + "--->[" + arg1 + "," + arg2 + "]");
        // Passes only type 0 events with 145 and 26 or 36. result becomes what, getArg2 arg1 and
        // getArg1 arg2. handleMessage is called, not posted, so handling ends before onEvent
        // returns.
        if (type == 0 && responseEvent.getArg1() == 145 && (responseEvent.getArg2() == 26 || responseEvent.getArg2() == 36)) {
            Message message = new Message();
            message.what = arg1;
            message.arg1 = arg2;
            message.arg2 = arg3;
            message.obj = obj;
            quoteHandler.handleMessage(message);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterEventBus();
        return super.onUnbind(intent);
    }

    public void unregisterEventBus() {
        try {
            // Both helpers check isRegistered, so calls from onUnbind, onDestroy and each timer
            // tick do nothing when the state already matches.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 匹配股票代码
     */
    public void applyStockInfo(List<StockInfo> stocks) {
        // Requires app.mTMenu.menuList to be non-null. Each stock is compared with every entry by
        // exact code, without trimming; an entry matched by several stocks keeps the last one's
        // values.
        List<TypeTmenu> tmenuList = app.mTMenu.menuList;
        for (StockInfo info : stocks) {
            for (TypeTmenu tMenuInfo : tmenuList) {
                if (info == null || tMenuInfo == null || StringUtils.isEmpty(info.zqdm) || StringUtils.isEmpty(tMenuInfo.code))
                    continue;
                if (StringUtils.equals(info.zqdm, tMenuInfo.code)) {
                    tMenuInfo.name = info.zqmc;
                    tMenuInfo.yesterday = info.yesterday * 1.0 / Math.pow(10, info.priceTimes);
                    tMenuInfo.noterday = info.now * 1.0 / Math.pow(10, info.priceTimes);
                    tMenuInfo.zqlb = info.zqlb;
                }
            }
        }
    }

    /**
     * 根据26返回数据构建菜单数据，并生成36请求数据
     */
    private List<StockInfo> buildMenuList(List<TypeTmenu> menus) {
        // The shared menu is cleared and rebuilt; rows must arrive grouped by code, since only
        // consecutive equal codes merge. Example: rows A/d1, A/d2, B/d3 give quote requests for A
        // and B. The menu then holds A, the second row, with dates [d1, d2], and B with [d3]. Rows
        // A, B, A would give three entries.
        app.mTMenu.menuList.clear();
        List<StockInfo> datas = new ArrayList<>();

        int i = 0;
        String lastCode = "";

        List<Integer> dateList = new ArrayList<>();
        for (TypeTmenu info : menus) {
            // A change of code starts a new run and one quote request for it.
            if (!TextUtils.equals(lastCode, info.code)) {
                StockInfo stockInfo = new StockInfo();
                stockInfo.market = info.market;
                stockInfo.zqdm = info.code;
                datas.add(stockInfo);
                if (i != 0) {
                    // The previous row, the last of the finished run, receives the collected dates
                    // and becomes that code's menu entry.
                    TypeTmenu lastTmInfo = menus.get(i - 1);
                    lastTmInfo.dateList.clear();
                    // Dates are copied with addAll because dateList is reused and cleared for the
                    // next run.
                    lastTmInfo.dateList.addAll(dateList);
                    app.mTMenu.menuList.add(lastTmInfo);
                }
                dateList.clear(); // 清空以前的数据
                dateList.add(info.date);
            } else {
                dateList.add(info.date);
            }
            // The last row closes the final run here, since no later code change would flush it.
            // An empty reply skips the loop and leaves the menu empty.
            if (i == menus.size() - 1) {
                TypeTmenu lastTmInfo = menus.get(i); // 最后一条数据
                lastTmInfo.dateList.clear();
                lastTmInfo.dateList.addAll(dateList);
                app.mTMenu.menuList.add(lastTmInfo);
            }
            lastCode = info.code;
            i++;
        }

        if (QlMobileApp.getInstance().getIsDebug()) {
            for (TypeTmenu decodeMenu : app.mTMenu.menuList) {
                StringBuilder buffer = new StringBuilder();
                buffer.append("股票代码:").append(decodeMenu.code).append("日期：");
                for (Integer temp : decodeMenu.dateList) {
                    buffer.append(temp).append("/");
                }
                L.d("TmenuService", buffer.toString());
            }
        }

        L.i("TmenuService", "TmenuService>>>decode_145_26:qlApp.mTMenu.menuList:" + app.mTMenu.menuList);

        return datas;
    }

    public void requestMenuQuotes(List<TypeTmenu> menuList){
        // The seven numbers are sent unchanged as the field list of the quote request.
        List<Integer> priceTimesCode = new ArrayList<>();
        priceTimesCode.add(10);
        priceTimesCode.add(9);
        priceTimesCode.add(30);
        priceTimesCode.add(1);
        priceTimesCode.add(19);
        priceTimesCode.add(5);
        priceTimesCode.add(11);

        // With no network object nothing is built or sent, so app.mTMenu keeps its previous
        // contents.
        if (app == null || app.mHqNet == null)return;
        app.mHqNet.setHandler(quoteHandler);
        // buildMenuList rebuilds app.mTMenu before the request is sent; its StockInfo list, one
        // per code run, is what gets requested under page id -2.
        HqNetProcess.requestStockListPage(app.mHqNet, buildMenuList(menuList), priceTimesCode, -2);
    }
}
