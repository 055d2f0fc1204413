/*
 * Drives reconnection of app.mTradeqqNet after a drop. tryStartReconnect checks login, network and
 * that no timer exists, then startReconnectTimer runs doReconnect every 5 seconds. Each run bumps
 * NettyManager's shared retryCount and calls connect, until the count passes
 * NettyManager.hqMaxConnect; then the timer stops and the user is told. acceptMessage handles
 * replies: flag 0 calls reloginQq, while flag 1 restarts keep-alive, stops the timer and posts
 * MultiEvent(8). Fields such as reconnecting, reconnectTimer, lastReconnectTime and addresses come
 * from BaseReconnectNetty.
 */
package com.sellalia.common.reconnect;

import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ReconnectQqNetty extends BaseReconnectNetty {

    private static ReconnectQqNetty instance;

    public ReconnectQqNetty() {
        super("addr_trade_qq");
    }

    public static synchronized ReconnectQqNetty getInstance() {
        if (null == instance) {
            instance = new ReconnectQqNetty();
        }
        return instance;
    }


    @Override
    public void acceptMessage(int type, int result, int flag, int dataType, int qsid) {
        L.i("acceptMessage>>>type:" + type + ",resultCode:" + result + ",mainType:" + dataType + ",childType:" + flag + ",pageId:" + qsid);
        if (1 != type) {
            return;
        }
        try {
            // 仅处理已登录状态下的期权交易响应
            if ((!app.isTradeLogin) || (100 != result) || (4 != qsid) || (146 != dataType)) {
                return;
            }
            switch (flag) {
                case 0: // 断线重连
                {
                    reloginQq();
                    L.i("网络连接(期权)>>>期权交易,正在重连,pageId:" + qsid);
                    showToast("期权交易,正在重连...");
                    L.i("期权交易重连共用时<146,0请求成功>:" + System.currentTimeMillis() + ",计时:" + (System.currentTimeMillis() - lastReconnectTime));
                }
                break;
                case 1: // 接受到登录消息
                {
                    L.i("网络连接(期权)>>>期权交易,重连成功,pageId:" + qsid);
                    if (app.getQSIDFromMIniFile() == 11) {
                        RequestAcuntInfor.getInstance().refreshAccountInfo();
                    }
                    app.mTradeqqNet.startKeepAlive();
                    showToast("期权交易,重连成功!");
                    // Stopping the timer here ends the periodic doReconnect runs, so no further
                    // connection attempt is made after the login reply.
                    stopTimer();
                    EventBus.getDefault().post(new MultiEvent(8));
                    L.i("期权交易重连共用时<结束:146,1请求成功>:" + System.currentTimeMillis() + ",计时:" + (System.currentTimeMillis() - lastReconnectTime));
                }
                break;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void handleReconnectLimit(String msg) {
        L.i("网络连接(期权)>>>期权交易重连次数已达到" + NettyManager.hqMaxConnect + "次,不再重新连接!");
        showToast(msg);
    }

    /**
     * Synchronized, and it calls stopTimer first so at most one executor is scheduled per
     * instance. reconnecting is set before scheduling because the first run starts with zero delay
     * and checks it.
     */
    public synchronized void startReconnectTimer() {
        stopTimer();
        lastReconnectTime = System.currentTimeMillis();
        L.i("期权交易重连共用时<开始>:" + lastReconnectTime);
        registerEventBus();
        reconnecting = true;
        reconnectTimer = new ScheduledThreadPoolExecutor(5, r -> new Thread(r));
        // scheduleWithFixedDelay waits 5 s after each run ends before starting the next, so runs
        // never overlap. The catch matters because an exception escaping the task would cancel all
        // later runs.
        reconnectTimer.scheduleWithFixedDelay(() -> {
            try {
                L.i("网络连接(期权)>>>期权交易网络重连定时器运行中>>>" + reconnecting);
                if ((reconnecting) && (NetUtils.isNetWorkConnected(app.getContext()))) {
                    L.i("网络连接(期权)>>>SOCKET>>>期权交易已断开连接>>>定时器>>>开始重新连接>>>");
                    doReconnect();
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }, 0, 5 * 1000, TimeUnit.MILLISECONDS);
    }

    public void tryStartReconnect() {
        // When the configured qsid is 11 or 45 the limit becomes 3. This writes a static field on
        // NettyManager, so every reader of hqMaxConnect sees it.
        if ((app.mConfigInfo.getQsid() == 11) || app.mConfigInfo.getQsid() == 45)
            NettyManager.hqMaxConnect = 3;
        boolean netWorkConnected = NetUtils.isNetWorkConnected(app.getContext());
        if (!((app.isTradeLogin) && (!reconnecting) && (netWorkConnected) && (null == reconnectTimer))) {
            L.i("网络连接(期权)>>>期权交易网络重连>>>未登录:" + app.isTradeLogin + ">>>重连定时器运行中:" + reconnecting + ">>>网络不可用:" + netWorkConnected + ">>>定时器正在运行中:" + reconnectTimer);
            return;
        }
        ThreadPoolManager.getInstance().shutdownExecutor();
        startReconnectTimer();
    }

    public void doReconnect() {
        // The test is strictly greater. If retryCount starts at 0 and the limit is 3, runs raise
        // it to 1, 2, 3 and 4 with a connect each, and the fifth run stops.
        if (NettyManager.getInstance().retryCount > NettyManager.hqMaxConnect) {
            stopTimer();
            // For any qsid other than 11 and 45 the user is only told to log out. For 11 and 45
            // the connection is also reset and MultiEvent(7) is posted.
            if ((app.mConfigInfo.getQsid() != 11) && (app.mConfigInfo.getQsid() != 45))
            {
                handleReconnectLimit("期权交易重连失败,请退出登录重试!");
            } else {
                handleReconnectLimit("期权交易重连失败!");
                app.resetQqConnect();
                EventBus.getDefault().post(new MultiEvent(7));
            }
            L.i("网络连接(期权)>>>期权交易重连失败>>>重连次数已到最大次数");
            return;
        }
        if ((!app.isqqReconnect) && (app.isTradeLogin)) {
            NettyManager.getInstance().retryCount++;
            L.i("网络连接(期权)>>>创建期权交易连接," + "第" + NettyManager.getInstance().retryCount + "次");
            app.mTradeqqNet.connect();
            // 100 ms after connect, keep-alive is stopped, the trade net is rebuilt from addresses
            // and the disconnect toast is shown.
            RxTimer.uncancellableTimer(100, () -> {
                app.mTradeqqNet.stopKeepAlive();
                app.initQqTradeNet(addresses);
                notifyDisconnected();
                L.i("期权交易重连共用时<创建连接>:" + System.currentTimeMillis() + ",计时:" + (System.currentTimeMillis() - lastReconnectTime));
            });
        } else {
            stopTimer();
        }
    }

    public void notifyDisconnected() {
        L.i("网络连接(期权)>>>期权交易断开,请等待重连!");
        if (app.mConfigInfo.getQsid() != 11) {
            showToast("期权交易断开,请等待重连!");
        }
    }
}
