/*
 * Reacts to every broadcast it receives, whatever the action, by running a delayed reconnect pass
 * on the shared thread pool. After a 600 ms wait, if the network is up, it either closes the quote
 * connections (SDK mode with the current page not in QQ) or starts quote reconnect timers 2, 6 and
 * 7. Then, whatever the network state, it starts the option and stock trade reconnects when the
 * user is logged in to them and no reconnect of that kind is already flagged.
 */
package com.sellalia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.reconnect.HqReconnectNetty;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;

public class NetworkChangedReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangedReceiver.class.getSimpleName();

    /**
     * 网络变化时重连逻辑
     */
    private void reconnectOnNetworkChange(Context context) {
        try {
            // 在线程池中执行
            ThreadPoolManager.getInstance().execute(() -> {
                // Sleeps 600 ms on the pool thread, not the broadcast thread, before reading the
                // network state.
                SystemClock.sleep(600);
                // 检查网络状态
                if (NetUtils.isNetWorkConnected(context)) {
                    if (QlMobileApp.getInstance().isSdk) {
                        if (!QlMobileApp.getInstance().currentPageIsInQQ()) {
                            NettyManager.getInstance().closeHqConnects();
                        } else {
                            L.i("网络连接>>>系统网络状态监听>>>行情开始重连");
                            // startTimer returns at once if that timer type is already active, so
                            // repeated broadcasts don't stack timers.
                            HqReconnectNetty.getInstance().startTimer(2);
                            HqReconnectNetty.getInstance().startTimer(6);
                            HqReconnectNetty.getInstance().startTimer(7);
                        }
                    } else {
                        L.i("网络连接>>>系统网络状态监听>>>行情开始重连");
                        HqReconnectNetty.getInstance().startTimer(2);
                        HqReconnectNetty.getInstance().startTimer(6);
                        HqReconnectNetty.getInstance().startTimer(7);
                    }
                }
                // 处理期权登录逻辑
                if (QlMobileApp.getInstance().isTradeLogin) {
                    if (!QlMobileApp.getInstance().isqqReconnect) {
                        L.i("网络连接>>>系统网络状态监听>>>期权开始重连");
                        // 期权重连
                        NettyManager.getInstance().retryCount = 0;
                        // Runs after the shared retryCount is reset to 0, so the option reconnect
                        // starts its attempt count afresh.
                        ReconnectQqNetty.getInstance().tryStartReconnect();
                    }
                }
                if (QlMobileApp.getInstance().isGpLogin) {
                    if (!QlMobileApp.getInstance().isgpReconnect) {
                        L.i("网络连接>>>系统网络状态监听>>>股票开始重连");
                        // Resets retryLimit, which doReconnect compares against tradeMaxConnect,
                        // so each network change gives a full set of stock reconnect attempts.
                        NettyManager.getInstance().retryLimit = 0;
                        ReconnectGpNetty.getInstance().checkAndReconnect();
                    }
                }
            });
        } catch (Exception e) {
            // Catches only errors from submitting the task; exceptions thrown inside the lambda
            // are not routed here.
            L.e(e.getMessage());
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i(TAG, "action:" + intent.getAction());
        // 执行网络变化处理逻辑
        reconnectOnNetworkChange(context);
    }
}
