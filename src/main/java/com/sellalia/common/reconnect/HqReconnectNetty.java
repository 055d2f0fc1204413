/*
 * Runs up to three independent quote reconnect watchers, chosen by type 2, 6 or 7, each on its own
 * single-thread scheduled executor with a matching active flag. startTimer refuses to start when
 * offline or when that type is already active. Each tick, the first at once and then every 5 s,
 * waits 500 ms and checks whether the matching NettyManager quote connection is connected. If it
 * is, the tick stops its own timer; type 2 first calls certHqLogin. Both methods ignore other type
 * values.
 */
package com.sellalia.common.reconnect;

import android.os.SystemClock;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 行情网络重连Netty
 */
public class HqReconnectNetty {
    private ScheduledExecutorService hqTimer2;  // 行情重连定时器2
    private ScheduledExecutorService hqTimer6;  // 行情重连定时器6
    private ScheduledExecutorService hqTimer7;  // 行情重连定时器7
    private static HqReconnectNetty instance;    // 单例实例对象
    /**
     * Each active flag is set before its executor starts and cleared by stopTimer; a tick whose
     * flag is false does nothing.
     */
    private boolean active2 = false;   // 定时器状态
    private boolean active6 = false;   // 定时器状态
    private boolean active7 = false;   // 定时器状态

    public static HqReconnectNetty getInstance() {
        if (instance == null) {
            instance = new HqReconnectNetty();
        }
        return instance;
    }

    /**
     * 停止定时器
     */
    public synchronized void stopTimer(int type) {
        if (type == 2) {
            active2 = false;
            if (hqTimer2 != null) {
                // When a tick calls this on success, shutdownNow interrupts that tick's own
                // thread; stopTimer is the tick's last step, so nothing further runs.
                hqTimer2.shutdownNow();  // 尝试立即终止
                hqTimer2 = null;
                L.i("网络连接>>>行情>>>定时器>>>关闭>>>");
            }
        } else if (type == 6) {
            active6 = false;
            if (hqTimer6 != null) {
                hqTimer6.shutdownNow();  // 尝试立即终止
                hqTimer6 = null;
                L.i("网络连接>>>行情1>>>定时器>>>关闭>>>");
            }
        } else if (type == 7) {
            active7 = false;
            if (hqTimer7 != null) {
                hqTimer7.shutdownNow();  // 尝试立即终止
                hqTimer7 = null;
                L.i("网络连接>>>行情2>>>定时器>>>关闭>>>");
            }
        }
    }

    /**
     * 启动定时器
     */
    public synchronized void startTimer(int type) {
        // 检查网络状态
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            // Starting while offline does nothing; NetworkChangedReceiver calls this again on the
            // next network change.
            return;
        }
        if (type == 2) {
            // If the timer is already running it is left alone, so repeated calls don't create
            // more threads.
            if (active2) {
                return;
            }
            // Reached only when active2 is false; it clears any leftover executor before a new one
            // replaces it.
            stopTimer(type);
            active2 = true;
            // The fixed delay counts from the end of each tick, so with the 500 ms sleep the ticks
            // run about 5.5 s apart after the first, which runs at once.
            hqTimer2 = new ScheduledThreadPoolExecutor(1, r -> new Thread(r));
            // 定时任务每5秒执行一次
            hqTimer2.scheduleWithFixedDelay(() -> {
                try {
                    L.i("网络连接>>>行情网络重连定时器运行中>>>" + active2);
                    // 检查网络状态
                    if (!active2 || !NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
                        // Rechecked on every tick, because stopTimer may have cleared the flag or
                        // the network may have dropped since scheduling.
                        return;
                    }
                    L.i("网络连接>>>SOCKET>>>行情已断开连接>>>定时器>>>开始重新连接>>>");
                    NettyBaseNet hqNet = NettyManager.getInstance().getHqNet();
                    SystemClock.sleep(500);
                    if (hqNet != null && hqNet.isConnected()) {
                        // Only quote connection 2 calls certHqLogin before stopping; types 6 and 7
                        // just stop once connected.
                        QlMobileApp.getInstance().certHqLogin();
                        // type is the captured argument 2, so this stops this same timer.
                        stopTimer(type);
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }, 0, 5000, TimeUnit.MILLISECONDS);
        } else if (type == 6) {
            //先停止旧的定时器(需要在这里停止)
            if (active6) {
                return;
            }
            stopTimer(type);
            active6 = true;
            hqTimer6 = new ScheduledThreadPoolExecutor(1, r -> new Thread(r));
            // 定时任务每5秒执行一次
            hqTimer6.scheduleWithFixedDelay(() -> {
                try {
                    L.i("网络连接>>>行情1网络重连定时器运行中>>>" + active6);
                    // 检查网络状态
                    if (!active6 || !NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
                        return;
                    }
                    L.i("网络连接>>>SOCKET>>>行情1已断开连接>>>定时器>>>开始重新连接>>>");
                    // Same loop as type 2, but it watches getHqNet1.
                    NettyBaseNet hqNet = NettyManager.getInstance().getHqNet1();
                    SystemClock.sleep(500);
                    if (hqNet != null && hqNet.isConnected()) {
                        stopTimer(type);
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }, 0, 5000, TimeUnit.MILLISECONDS);
        } else if (type == 7) {
            //先停止旧的定时器(需要在这里停止)
            if (active7) {
                return;
            }
            stopTimer(type);
            active7 = true;
            hqTimer7 = new ScheduledThreadPoolExecutor(1, r -> new Thread(r));
            // 定时任务每5秒执行一次
            hqTimer7.scheduleWithFixedDelay(() -> {
                try {
                    L.i("网络连接>>>行情2网络重连定时器运行中>>>" + active7);
                    // 检查网络状态
                    if (!active7 || !NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
                        return;
                    }
                    L.i("网络连接>>>SOCKET>>>行情2已断开连接>>>定时器>>>开始重新连接>>>");
                    // Same loop again, watching getHqNet2.
                    NettyBaseNet hqNet = NettyManager.getInstance().getHqNet2();
                    SystemClock.sleep(500);
                    if (hqNet != null && hqNet.isConnected()) {
                        stopTimer(type);
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }, 0, 5000, TimeUnit.MILLISECONDS);
        }
    }
}
