/*
 * Fetches account holder data on demand. refreshAccountInfo registers this singleton on EventBus
 * and sends the SdxQueryA request with the account id and password over app.mTradeqqNet. Three
 * seconds later it unregisters from a ThreadPoolManager thread. While registered, onEvent turns
 * matching ResponseEvents into a Message and hands it straight to the handler, which stores the
 * MDBFNew payload into app.qqAccountInfo.
 */
package com.sellalia.common.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.utils.L;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RequestAcuntInfor {

    private static RequestAcuntInfor instance;
    private String tag = RequestAcuntInfor.class.getSimpleName();

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i(tag, tag + ">>>what:" + msg.what + " arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
            if (msg.what == 100) // 接受到数据
            {
                if ((1 == msg.arg2) && (48 == msg.arg1)) {
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    try {
                        // The try covers only the store, so a failure while writing into
                        // qqAccountInfo is logged and dropped.
                        app.qqAccountInfo.SetQQHyHolderInfo(mdbfNew);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
        }
    };
    private final QlMobileApp app = QlMobileApp.getInstance();

    private RequestAcuntInfor() {
    }

    private void registerEventBus() {
        try {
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

    /**
     * Creates the instance on first call; there is no locking.
     */
    public static RequestAcuntInfor getInstance() {
        if (null == instance)
            instance = new RequestAcuntInfor();
        return instance;
    }

    private void queryAccountInfo() {
        if (null == app || null == app.mTradeqqNet) {
            return;
        }
        // 交易数据响应
        app.mTradeqqNet.setHandler(handler);

        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // 调用查询
        TradeNetProcess.sendSdxQueryA(app.mTradeqqNet, sdxInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType(); // 请求或响应
        int result = event.getResult(); // 请求结果
        int childType = event.getArg2(); // 子类型
        Object o = event.getObj();

        // The event's arg1 and arg2 are swapped into the Message. An event with arg1 1 and arg2 48
        // becomes arg1 48 and arg2 1, which is what the handler checks.
        Message msg = new Message();
        msg.arg1 = childType;
        msg.arg2 = event.getArg1();
        msg.obj = o;
        msg.what = result;

        L.i(tag, tag + ">>>onEvent--->type:" + type + "--->[" + result + "," + childType + "]");

        if (type == 1) {
            if ((event.getArg1() == 1) && (event.getArg2() == 48)) {
                handler.handleMessage(msg);
            }
        }
    }

    /**
     * 刷新账号信息
     */
    public void refreshAccountInfo() {
        registerEventBus();
        queryAccountInfo();
        // Responses are accepted for three seconds. A second refresh inside that window does not
        // re-register, so the first call's sleeper still unregisters on its own schedule.
        ThreadPoolManager.getInstance().execute(() -> {
            SystemClock.sleep(3 * 1000);
            unregisterEventBus();
        });
    }
}
