/*
 * Drives stock trade reconnection as a lazily created singleton, using the addresses saved under
 * addr_trade_gp. checkAndReconnect starts a 5 s timer only when logged in, online, and no timer or
 * reconnect is active. Each tick calls doReconnect, which counts attempts in
 * NettyManager.retryLimit, tears down and re-creates the trade connection, and gives up once the
 * count exceeds tradeMaxConnect. acceptMessage, fed from EventBus, answers a connect result with
 * reloginGp, and answers a login reply by stopping the timer and posting MultiEvent 9.
 */
package com.sellalia.common.reconnect;

import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ReconnectGpNetty extends BaseReconnectNetty {
    private static ReconnectGpNetty instance; //单例实例对象

    private ReconnectGpNetty() {
        super("addr_trade_gp");
    }

    public synchronized static ReconnectGpNetty getInstance() {
        if (instance == null) {
            instance = new ReconnectGpNetty();
        }
        return instance;
    }

    /**
     * 处理消息
     */
    @Override
    public void acceptMessage(int type, int result, int childType, int mainSerialNo, int pageId) {
        // Only a result for pageId 5 counts, the page id that reloginGp passes to loginPaged, and
        // only while stock login is still flagged.
        L.i("acceptMessage>>>type:" + type + ",resultCode:" + result + ",mainType:" + mainSerialNo + ",childType:" + childType + ",pageId:" + pageId);
        //股票连接服务器成功 ,进行认证
        if (type == 1
                && app.isGpLogin
                && result == 100
                && mainSerialNo == 146
                && pageId == 5) {
            //登录请求
            if (childType == 0) {
                reloginGp();
                L.i("网络连接(股票)>>>股票交易,正在重连,pageId:" + pageId);
                showToast("股票交易,正在重连...");
            } else if (childType == 1) {//登录回报
                L.i("网络连接(股票)>>>股票交易,重连成功!pageId:" + pageId);
                showToast("股票交易,重连成功!");
                stopTimer();
                EventBus.getDefault().post(new MultiEvent(9));
            }
        }
    }

    /**
     * 重连次数达到上限时提示
     */
    public void onMaxRetryReached(String s) {
        L.i("网络连接(股票)>>>股票交易重连次数已达到" +NettyManager.tradeMaxConnect + "次,不再重新连接!");
        showToast(s);
    }

    /**
     * 启动定时器
     */
    public synchronized void startReconnectTimer() {
        // Clears any previous timer first, so only one executor exists.
        stopTimer();
        registerEventBus();
        reconnecting = true;
        // Five pool threads, but fixed-delay scheduling never overlaps runs of the same task.
        reconnectTimer = new ScheduledThreadPoolExecutor(5, r -> new Thread(r));
        // 定时任务每5秒执行一次
        reconnectTimer.scheduleWithFixedDelay(() -> {
            try {
                L.i("网络连接(股票)>>>股票交易网络重连定时器运行中>>>" + reconnecting);
                // 检查网络状态
                if (!reconnecting || !NetUtils.isNetWorkConnected(app.getContext())) {
                    return;
                }
                L.i("网络连接(股票)>>>SOCKET>>>股票交易已断开连接>>>定时器>>>开始重新连接>>>");
                // 执行重连操作
                doReconnect();
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }, 0, 5000, TimeUnit.MILLISECONDS);
    }

    /**
     * 检查并重连
     */
    public void checkAndReconnect() {
        // For qsid 11 or 45 the attempt cap is lowered to 3 before the checks.
        if (app.mConfigInfo.getQsid() == 11 || app.mConfigInfo.getQsid() == 45) {
            NettyManager.tradeMaxConnect = 3;
        }
        boolean networkConnected = NetUtils.isNetWorkConnected(app.getContext());
        if (!(app.isGpLogin && !reconnecting && networkConnected && reconnectTimer == null)) {
            L.i("网络连接(股票)>>>股票交易网络重连>>>未登录:" + app.isGpLogin + ">>>重连定时器运行中:" + reconnecting + ">>>网络不可用:" + networkConnected + ">>>定时器正在运行中:" + reconnectTimer);
            return;
        }

        // 关闭线程池
        ThreadPoolManager.getInstance().shutdownExecutor();
        // 启动重连定时器
        startReconnectTimer();
    }

    /**
     * 断线重连
     */
    public void doReconnect() {
        // The check is strictly greater. With tradeMaxConnect 3 and retryLimit reset to 0,
        // attempts 1 to 4 run, and the tick after the fourth stops.
        if (NettyManager.getInstance().retryLimit > NettyManager.tradeMaxConnect) {
            // 达到最大重试次数，停止重连
            stopTimer();
            if (app.mConfigInfo.getQsid() == 11 || app.mConfigInfo.getQsid() == 45) {
                onMaxRetryReached("股票交易重连失败!");
                app.resetGpConnect();
                EventBus.getDefault().post(new MultiEvent(7));
            } else {
                onMaxRetryReached("股票交易重连失败,请退出登录重试!");
            }
            L.i("网络连接(股票)>>>股票交易重连失败>>>重连次数已到最大次数");
            return;
        }
        //在没有进行重连的时候 并且已经登录过股票交易
        if (!app.isgpReconnect && app.isGpLogin) {
            // Counted before the attempt, so the logged number starts at 1.
            NettyManager.getInstance().retryLimit++;
            L.i("网络连接(股票)>>>创建股票交易连接,第" + NettyManager.getInstance().retryLimit + "次");
            // 清空之前的连接
            app.mTradegpNet.disconnectTagged();
            // Calls initGpTradeNet with the saved addresses 100 ms after the disconnect, then
            // shows the disconnect notice.
            RxTimer.uncancellableTimer(100, () -> {
                app.initGpTradeNet(addresses);
                // 断线操作
                onGpDisconnected();
            });
        } else {
            // If a reconnect is already flagged, or stock login is no longer set, this timer ends.
            stopTimer();
        }
    }

    public void onGpDisconnected() {
        L.i("网络连接(股票)>>>股票交易断开,请等待重连!");
        // qsid 11 gets no disconnect toast; every other qsid still goes through the checks in
        // showToast.
        if (app.mConfigInfo.getQsid() != 11) {
            // 通知UI更新
            showToast("股票交易断开,请等待重连!");
        }
    }
}
