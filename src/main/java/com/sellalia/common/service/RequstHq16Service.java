/*
 * Fetches QuanXi detail pages for every code in the shared menu and keeps, from each reply, one
 * upcoming entry with a non-zero share or cash figure, writing the growing list to the local
 * database. onCreate goes foreground on Android 8 and later, registers with EventBus and sends one
 * request per menu code, tagged with page id -3. Replies reach onEvent, which repacks them into
 * Message fields for hqHandler. Only a result of 100 with arg1 16, arg2 145 and page id -3 reaches
 * handleQuanXiList. A 1000 message stops the service, and onDestroy unregisters it; that message
 * is posted at once when the menu is empty, otherwise 40 seconds after the requests.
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

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public final class RequstHq16Service extends Service {

    private QlMobileApp app;
    /**
     * Entries kept by handleQuanXiList across all replies of one run; cleared when
     * requestMenuQuotes starts and written in full to the database after each addition.
     */
    private final List<QuanXiInfo> selectedInfos = new ArrayList<>();

    /**
     * Uses the looper of the thread that creates the service; what holds the event result, arg1
     * the 16 and arg2 the 145, as onEvent sets them.
     */
    @SuppressLint("HandlerLeak")
    private final Handler hqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i("RequstHq16Service", "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    switch (msg.arg1) {
                        case 16:
                            // Both numbers are checked here because onEvent passes events that
                            // match only one of them.
                            if (msg.arg2 == 145) {
                                //复权详细数据返回
                                QuanXiList bean = (QuanXiList) msg.obj;
                                if (null != bean) {
                                    // -3 is the page id requestMenuQuotes puts on its requests, so
                                    // replies to requests tagged otherwise are ignored.
                                    if (bean.pageId == -3) {
                                        handleQuanXiList(bean);
                                    }
                                }
                            }
                            break;
                    }
                    break;
                // Stops the service whether or not every reply has arrived.
                case 1000://完成
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground soon, so a
        // low-importance channel and an empty notification are created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("service_03", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(getApplicationContext(), "service_03").build();
                startForeground(1, notification);
            }
        }

        try {
            // The isRegistered check avoids the exception EventBus throws on a second register;
            // any failure is only logged and the requests are still sent.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        app = QlMobileApp.getInstance();

        // Must follow the assignment of app, since requestMenuQuotes reads the menu and network
        // object from it.
        requestMenuQuotes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * 接收并处理EventBus发来的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent responseEvent) {
        // getArg1 carries the 145 and getArg2 the 16, so they land in message.arg2 and
        // message.arg1, the order hqHandler switches on; the getType result is unused.
        responseEvent.getType();
        int arg1 = responseEvent.getResult();
        int arg2 = responseEvent.getArg2();
        int arg3 = responseEvent.getArg1();
        // The OR lets through, for example, a 145 reply with a different arg1; hqHandler then
        // requires both values.
        if (arg3 == 145 || arg2 == 16) {
            Message message = new Message();
            message.arg1 = arg2;
            message.arg2 = arg3;
            message.obj = responseEvent.getObj();
            message.what = arg1;
            hqHandler.sendMessage(message);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 请求菜单中各代码的权息数据
     */
    private void requestMenuQuotes() {
        // With no menu nothing is requested and the 1000 stop message is sent at once.
        if (app == null || app.mTMenu == null || app.mTMenu.menuList == null || app.mTMenu.menuList.size() <= 0) {
            hqHandler.sendEmptyMessage(1000);
            return;
        }

        // A new run starts empty so entries from an earlier run are not written again.
        selectedInfos.clear();

        for (TypeTmenu info : app.mTMenu.menuList) {
            // A null entry is skipped; the remaining codes are still requested.
            if (info == null) continue;

            QuanXiBean quanXiReq = new QuanXiBean();
            quanXiReq.code = info.code;
            quanXiReq.market = info.market;
            quanXiReq.type = 1;
            quanXiReq.isReturnLastDate = 1;
            // Without a network object the code is skipped silently, yet the 40-second stop below
            // is still scheduled.
            if (app != null && app.mHqNet != null) {
                HqNetProcess.requestQuanXiPage(app.mHqNet, quanXiReq, -3);
            }
        }
        // 40 * 1000 ms gives the replies 40 seconds before the service stops.
        hqHandler.sendEmptyMessageDelayed(1000, 40 * 1000);
    }

    /**
     * --------------------------------------复权详情数据--------------------------------------
     */
    public void handleQuanXiList(QuanXiList bean) {
        // The menu JSON saved under "txbj_menu" by TmenuService is parsed on every reply to supply
        // names; it is parsed even when the reply is then found empty.
        SqliteOperation mOperation = SqliteOperation.getInstance(getApplicationContext());
        Gson gson = new Gson();
        TMenu mTMenu = gson.fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);

        L.e("RequstHq16Service", "145,16");
        if (bean == null || bean.qxDetails == null || bean.qxDetails.size() <= 0) {
            return;
        }
        // Scans from the last detail to the first and breaks on the first match, so each reply
        // adds at most one entry, the one latest in list order.
        for (int i = bean.qxDetails.size() - 1; i >= 0; i--) {
            QuanXiInfo qxInfo = bean.qxDetails.get(i);
            if (qxInfo == null)continue;
            // An entry qualifies only if at least one of the five figures is non-zero and its data
            // value is not before today.
            if (qxInfo.sgNume != 0 || qxInfo.pgNume != 0 || qxInfo.pgPrice != 0 || qxInfo.bonus != 0 || qxInfo.zzNume != 0) {
                // data is compared as an integer with the parsed current-date string, so both must
                // use the same numeric date form; a non-numeric string throws
                // NumberFormatException.
                if (qxInfo.data >= Integer.parseInt(DateUtils.getCurDate())) {
                    if (mTMenu != null && mTMenu.menuList != null && mTMenu.menuList.size() > 0) {
                        for (TypeTmenu tMenuInfo : mTMenu.menuList) {
                            // Codes are compared after trimming; when several menu entries share
                            // the code, the last one's name is kept.
                            if (!StringUtils.isEmpty(tMenuInfo.code) && !StringUtils.isEmpty(qxInfo.zqdm) && tMenuInfo.code.trim().equals(qxInfo.zqdm.trim())) {
                                qxInfo.zqmc = tMenuInfo.name;
                            }
                        }
                    }
                    selectedInfos.add(qxInfo);
                    // The whole accumulated list goes to the database each time, not just the new
                    // entry.
                    mOperation.setQuanXiList(selectedInfos);
                    break;
                }
            }
        }
    }

}
