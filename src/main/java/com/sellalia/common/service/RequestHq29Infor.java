/*
 * Pages through the 145/29 notice query in blocks of 100 and passes each block to SqliteOperation,
 * whose notice thread is started first. start() registers with EventBus and calls startQuery,
 * which may restore the menu from the txbj_menu cache and then asks for offset 0. Each accepted
 * reply adds its package count to totalReceived. A full block of 100 asks for the next offset; a
 * shorter one is passed on with finished set, and stopAndNotify is called a second later. A
 * connection error or timeout restarts the whole query from offset 0.
 */
package com.sellalia.common.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.NoticeInfo;
import com.sellalia.common.bean.OptionNotificationQueryBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RequestHq29Infor {

    private static RequestHq29Infor instance;
    private Context context;
    private String tag = RequestHq29Infor.class.getSimpleName();
    private int totalReceived = 0;
    /**
     * Sent with every request; a reply carrying another pageId is ignored.
     */
    private int requestPageId = -4;
    private int lastPkgNum;
    /**
     * Becomes true for the reply that holds fewer than 100 packages, and is passed to addStockList
     * together with that reply.
     */
    private boolean finished = false;
    private QlMobileApp app;
    private List<Integer> noticeTypes;

    private RequestHq29Infor(Context context) {
        this.context = context;
        app = QlMobileApp.getInstance();
        noticeTypes = new ArrayList<>();
        loadNoticeTypes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getType();
        int result = event.getResult();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        // Only events whose arg1 is 29 and arg2 is 145 pass. Unlike RequestHq16Infor, the args are
        // copied in the same order, and the handler then checks arg1 against 29.
        if (arg2 != 145 || arg1 != 29) {
            return;
        }
        Message message = new Message();
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = event.getObj();
        message.what = result;
        handler.sendMessage(message);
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

    private void loadNoticeTypes() {
        MIniFile miniFile = app.getTradMIniFile();
        // The cn key gives the entry count. Each value from c1 to cN is comma-separated, and its
        // second field, parsed as an int, becomes a notice type. A second field that is not an
        // integer throws NumberFormatException out to the caller, which includes the constructor.
        int count = miniFile.ReadInt("opt_重要通告查询", "cn", 0);
        for (int i = 0; i < count; i++) {
            String string = miniFile.ReadString("opt_重要通告查询", "c" + (i + 1), "");
            String item1 = STD.getValue(string, 1, ',');
            String item2 = STD.getValue(string, 2, ',');
            L.i(tag, "opt_重要通告查询:" + item1 + "//" + item2);
            noticeTypes.add(Integer.parseInt(item2));
        }
    }

    private void startQuery() {
        L.i(tag, "onStart");
        TMenu menu = null;
        // Requires app.mTMenu to be non-null. An empty in-memory menu is replaced by the cached
        // txbj_menu copy only when that copy has entries.
        if (app.mTMenu.menuList.size() <= 0) {
            menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        }
        if (menu != null && menu.menuList.size() > 0) {
            app.mTMenu = menu;
        }
        dbOperation = SqliteOperation.getInstance(context);
        dbOperation.setHandler(handler);
        dbOperation.startNoticeThread();
        totalReceived = 0;
        requestPage(0);
    }

    private SqliteOperation dbOperation;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i(tag, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // Codes -100 and 102 get the same recovery: the database thread is stopped and
                // started again, the total is reset, and blocks already received are requested
                // again from offset 0.
                case -100:
                    L.e(tag, "连接失败:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
                    if (dbOperation != null) {
                        dbOperation.stop();
                        dbOperation.startNoticeThread();
                        totalReceived = 0;
                        requestPage(0);
                    }
                    break;
                case 102:
                    L.e(tag, "返回结果出错，超时:msg.what:" + msg.what + " msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
                    if (dbOperation != null) {
                        dbOperation.stop();
                        dbOperation.startNoticeThread();
                        totalReceived = 0;
                        requestPage(0);
                    }
                    break;
                case 100:
                    if (msg.arg1 != 29)
                        return;
                    if (!(msg.obj instanceof NoticeInfo))
                        break;
                    NoticeInfo noticeInfo = (NoticeInfo) msg.obj;
                    if (noticeInfo == null || noticeInfo.pageId != requestPageId)
                        break;
                    List<StockInfo> mDatas = noticeInfo.infos;
                    // Example: replies of 100 and then 37 packages first give totalReceived 100,
                    // which becomes the next start. They then give 137, with finished true passed
                    // alongside the second block.
                    lastPkgNum = noticeInfo.pkgNum;
                    totalReceived += lastPkgNum;
                    L.d("29接口返回数据包的个数------>" + lastPkgNum);
                    finished = lastPkgNum != 100 ? true : false;
                    dbOperation.addStockList(mDatas, finished);
                    //满一页则继续请求下一页
                    if (lastPkgNum == 100) {
                        requestPage(totalReceived);
                    } else {
                        // The one-second delay puts the last addStockList call well before
                        // stopAndNotify, which message 1001 triggers.
                        handler.sendEmptyMessageDelayed(1001, 1000);
                    }
                    break;
                case 1000:
                    // This only unregisters; the database thread is left running as it is.
                    release();
                    break;
                case 1001:
                    dbOperation.stopAndNotify();
                    break;
            }
        }
    };

    private void release() {
        unregisterEventBus();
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

    public static RequestHq29Infor getInstance(Context mContext) {
        if (instance == null) {
            instance = new RequestHq29Infor(mContext);
        }
        return instance;
    }

    public void start() {
        registerEventBus();
        startQuery();
    }

    /**
     * 通告信息查询
     *
     * @param start
     */
    private void requestPage(int start) {
        OptionNotificationQueryBean optNoticeBean = new OptionNotificationQueryBean();
        // Narrowed to short, so an offset above 32767 wraps to a negative value.
        optNoticeBean.start = (short) start;
        optNoticeBean.amount = 100;
        // An empty type list, for example when the ini had no entries at construction time, is
        // read again before every request.
        if (noticeTypes != null && noticeTypes.size() == 0) {
            loadNoticeTypes();
        }
        if (app != null && app.mHqNet != null) {
            // The network object is handed this handler, the same one that receives the EventBus
            // replies, before every request.
            app.mHqNet.setHandler(handler);
            HqNetProcess.requestOptionNotification(app.mHqNet, optNoticeBean, noticeTypes, requestPageId);
        }
    }
}
