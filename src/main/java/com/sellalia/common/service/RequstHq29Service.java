/*
 * Pages through option-notification records in blocks of 10 and hands each block to
 * SqliteOperation for storage. onCreate goes foreground on Android 8 and later and loads the
 * numeric query codes from the trade ini file. Each start with a non-null intent restores the
 * saved menu if needed, attaches noticeHandler to the database helper, starts its notice thread
 * and requests from offset 0. A full block of 10 triggers the next request at the running total;
 * any other count ends paging, and a second later the helper is told to stop and notify. A
 * connection failure or an error/timeout reply resets the total and restarts paging from 0.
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

import com.google.gson.Gson;
import com.sellalia.R;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public final class RequstHq29Service extends Service {

    private QlMobileApp app;
    /**
     * Numeric codes sent with every request; requestNotices reloads them while the list is empty.
     */
    private List<Integer> noticeCodes;
    private SqliteOperation dbOperation;
    /**
     * Offset of the next page: the sum of package counts received since the last restart from 0.
     */
    private int totalCount = 0;
    private int lastPkgNum;
    /**
     * True when the last package count differed from 10, the case that ends paging; passed with
     * that block to addStockList.
     */
    private boolean hasMore = false;

    @SuppressLint("HandlerLeak")
    private final Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i("ImportantNoticeService", "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case -100://连接失败
                    L.e("ImportantNoticeService", "连接失败:msg.what:" + msg.what + " " + "msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
                    // Recovery waits until onStart has set dbOperation; after that, the helper's
                    // notice thread is restarted and paging begins again at offset 0, the same
                    // path as the 102 case.
                    if (dbOperation != null) {
                        dbOperation.stop();
                        dbOperation.startNoticeThread();
                        totalCount = 0;
                        requestNotices(0);
                    }
                    break;
                case 100:
                    switch (msg.arg1) {
                        case 29: {
                            if (msg.obj instanceof NoticeInfo) {
                                NoticeInfo info = (NoticeInfo) msg.obj;
                                if (info.pageId == -4) {
                                    List<StockInfo> list = info.infos;
                                    // Example: blocks of 10, 10 and 4 give requests at offsets 0,
                                    // 10 and 20. totalCount ends at 24, and hasMore is true only
                                    // with the block of 4.
                                    lastPkgNum = info.pkgNum;
                                    totalCount += lastPkgNum;
                                    L.d("29接口返回数据包的个数------>" + lastPkgNum);
                                    // 没有查询完成需要继续查询
                                    if (lastPkgNum != 10) {
                                        hasMore = true;
                                    }
                                    else {
                                        hasMore = false;
                                    }
                                    // Relies on onStart having set dbOperation before the first
                                    // request went out.
                                    dbOperation.addStockList(list, hasMore);
                                    if (lastPkgNum == 10) {
                                        requestNotices(totalCount);
                                    }
                                    else {
                                        // Message 1001 follows one second after the final block
                                        // and calls stopAndNotify on the helper.
                                        noticeHandler.sendEmptyMessageDelayed(1001, 1000);
                                    }

                                }
                            }
                        }
                        break;
                    }
                    break;
                case 102://返回结果出错,超时
                    L.e("ImportantNoticeService", "返回结果出错，超时:msg.what:" + msg.what + " " + "msg.arg1:" + msg.arg1 + "出错信息:" + msg.obj);
                    if (dbOperation != null) {
                        dbOperation.stop();
                        dbOperation.startNoticeThread();
                        totalCount = 0;
                        requestNotices(0);
                    }
                    break;
                // No call in this class posts 1000; it can arrive from onEvent or from an object
                // holding this handler.
                case 1000:
                    stopSelf();
                    break;
                case 1001:

                    dbOperation.stopAndNotify();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground soon, hence the
        // low-importance channel and empty notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("service_04", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(getApplicationContext(), "service_04").build();
                startForeground(1, notification);
            }
        }
        L.i("ImportantNoticeService", "onCreate");
        app = QlMobileApp.getInstance();
        // noticeCodes must exist before loadNoticeConfig appends to it, and app before that method
        // reads the ini file.
        noticeCodes = new ArrayList<Integer>();
        //获取重要通告查询类型
        loadNoticeConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("ImportantNoticeService", "onDestroy");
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
        // getArg1 goes to arg2 and getArg2 to arg1. Events pass with 145 or 29, and the handler
        // then checks only arg1 and the page id. requestNotices also installs the same handler on
        // app.mHqNet.
        responseEvent.getType();
        int arg1 = responseEvent.getResult();
        int arg2 = responseEvent.getArg2();
        int arg3 = responseEvent.getArg1();
        if (arg3 == 145 || arg2 == 29) {
            Message message = new Message();
            message.arg1 = arg2;
            message.arg2 = arg3;
            message.obj = responseEvent.getObj();
            message.what = arg1;
            noticeHandler.sendMessage(message);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The default onStartCommand calls this onStart, so every start request runs it. A null
        // intent, as Android passes when restarting a sticky service, skips all work.
        super.onStart(intent, startId);
        L.i("ImportantNoticeService", "onStart");
        if (intent != null) {
            Gson gson = new Gson();
            TMenu mTMenu = null;
            // The saved menu is parsed only when the shared menu is empty, and it replaces
            // app.mTMenu only if it has entries.
            if (app.mTMenu.menuList.size() <= 0) {
                mTMenu = gson.fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
            }
            if (mTMenu != null && mTMenu.menuList.size() > 0) {
                app.mTMenu = mTMenu;
            }
            // The helper gets noticeHandler before its thread starts and before the first request,
            // so its messages reach this service.
            dbOperation = SqliteOperation.getInstance(this);
            dbOperation.setHandler(noticeHandler);
            dbOperation.startNoticeThread();
            requestNotices(0);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The inherited implementation calls onStart above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 载入查询配置栏目
     */
    private void loadNoticeConfig() {
        MIniFile mFile = app.getTradMIniFile();
        int count = mFile.ReadInt("opt_重要通告查询", "cn", 0); // 配置个数
        for (int i = 0; i < count; i++) {
            // Entries are read as c1 to cn. The second comma-separated field must be numeric, or
            // Integer.parseInt throws out of onCreate or requestNotices; the first field is only
            // logged.
            String config = mFile.ReadString("opt_重要通告查询", "c" + (i + 1), "");
            String name = STD.getValue(config, 1, ',');
            String value = STD.getValue(config, 2, ',');
            L.i("ImportantNoticeService", "opt_重要通告查询:" + name + "//" + value);
            noticeCodes.add(Integer.parseInt(value));
        }
    }

    public void requestNotices(int total) {
        OptionNotificationQueryBean opt = new OptionNotificationQueryBean();
        // start is a short, so offsets above 32767 wrap to negative; amount 10 matches the
        // full-block size the handler checks.
        opt.start = (short) total;
        opt.amount = 10;

        // When the section has no entries the list stays empty and is reloaded before every
        // request.
        if (noticeCodes != null && noticeCodes.size() == 0) {
            loadNoticeConfig();
        }

        // With no app or network object nothing is sent, and paging stops there.
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(noticeHandler);
            HqNetProcess.requestOptionNotification(app.mHqNet, opt, noticeCodes, -4);
        }
    }

}
