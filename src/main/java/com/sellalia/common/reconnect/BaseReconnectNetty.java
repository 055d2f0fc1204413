/*
 * Shared base for the trade reconnect helpers. It loads the saved server address list for a given
 * preferences key and holds the reconnect timer and its reconnecting flag. It receives
 * ResponseEvent packets over EventBus on the main thread and unpacks them into acceptMessage for
 * the subclass. Subclasses register with the bus before a reconnect, call reloginGp or reloginQq
 * once the socket is back, and call stopTimer when done. Toasts appear only for some
 * configurations, and the handler can relay toast text from a Message.
 */
package com.sellalia.common.reconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.ToastUtils;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网络重连Netty
 */
public abstract class BaseReconnectNetty {
    public QlMobileApp app;//全局变量
    public long lastReconnectTime = 0;
    public List<String> addresses;//地址
    public ScheduledExecutorService reconnectTimer; //重连定时器
    /**
     * Set true while a reconnect timer should run and cleared by stopTimer; the subclass timer
     * task checks it on every tick.
     */
    public boolean reconnecting;//重连中

    protected BaseReconnectNetty(String addr) {
        app = QlMobileApp.getInstance();
        addresses = app.spUtils.getArray(addr);
    }

    public void showToast(String msg) {
        // Toasts only while the main process is in the foreground and qsid is not 43. For qsid 11
        // or 45 it toasts only when the main activity shows tab index 3; for any other qsid it
        // always toasts.
        if (AppStatusService.isMainProcessForeground() && app.mConfigInfo.getQsid() != 43) {
            if (!(app.mConfigInfo.getQsid() == 11 || app.mConfigInfo.getQsid() == 45)) {
                ToastUtils.showRxToast(msg);
                return;
            }
            Activity activity = app.mainActivity;
            if (activity != null && activity instanceof QLMainActivity) {
                QLMainActivity mainActivity = (QLMainActivity) activity;
                if (mainActivity.currentIndex == 3) {
                    ToastUtils.showRxToast(msg);
                }
            }
        }
    }

    /**
     * Relays toast text posted as msg.obj to showToast on the handler's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showToast((String) msg.obj);
        }
    };

    /**
     * 处理消息
     */
    public abstract void acceptMessage(int action, int result, int childType, int mainSerialNo, int pageId);

    /**
     * 订阅注册事件总线
     */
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
     * 重新登录
     */
    public void reloginGp() {
        // Rebuilds the login request from the encrypted saved login info and replaces its password
        // with the one in the current stock account info. The page id 5 is the pageId that
        // ReconnectGpNetty.acceptMessage accepts.
        String s = AesUtil.decryptDefault(app.spUtils.getString("gplogin_info"));
        TradeLoginBean tradeLoginBean = new Gson().fromJson(s, TradeLoginBean.class);
        tradeLoginBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.loginPaged(tradeLoginBean, 5);
        }
    }

    public void reloginQq() {
        if (app != null) {
            String s = AesUtil.decryptDefault(app.spUtils.getString("qqlogin_info"));
            TradeLoginBean tradeLoginBean = new Gson().fromJson(s, TradeLoginBean.class);
            tradeLoginBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app.mTradeqqNet != null)
                app.mTradeqqNet.loginPaged(tradeLoginBean, 4);
        }

    }

    /**
     * 停止定时器
     */
    public synchronized void stopTimer() {
        reconnecting = false;
        // 停止定时器
        if (reconnectTimer != null) {
            // shutdownNow interrupts a running tick; nulling the field lets checkAndReconnect see
            // that no timer is running.
            reconnectTimer.shutdownNow();  // 尝试立即终止
            reconnectTimer = null;
        }
    }

    /**
     * 取消订阅
     */
    public void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 解析数据包消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int result = event.getResult();
        int childType = event.getArg2();
        int mainSerialNo = event.getArg1();
        // -5 is the pageId passed on when the event carries no Message.
        int pageId = -5;
        if (event.getMessage() != null) {
            pageId = event.getMessage().getData().getInt("pageId");
        }
        acceptMessage(type, result, childType, mainSerialNo, pageId);
    }
}
