/*
 * Routes connection events from six sticky LiveEventBus keys. Each event goes through MyObserver:
 * what 108 runs connect handling, 109 schedules a reconnect after a short delay, and 110 resends
 * account packets or restarts market data and then stops. After 108, 109 or any other what, events
 * whose type is neither 4 nor 5 go to every registered presenter as the full event and to every
 * view as its Message. Presenters are kept in a copy-on-write list that registerPresenter fills
 * without duplicates and unregisterPresenter empties.
 */
package com.sellalia.common.liveeventbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.IPresenter;
import com.sellalia.common.basenew.IView;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.reconnect.HqReconnectNetty;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.utils.L;

import io.reactivex.Flowable;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * description：通知事件工具类
 */
public class LiveEventBusUtils {

    /**
     * Views receive only the Message, in insertion order.
     */
    private static final Set<IView> views = new LinkedHashSet<>();
    /**
     * Copy-on-write, so notifyPresenters iterates a snapshot and a presenter may register or
     * unregister while events are being dispatched without an exception.
     */
    private static final CopyOnWriteArrayList<IPresenter<?>> presenters = new CopyOnWriteArrayList<>();

    /**
     * Each call adds a new observer to every key, so calling it twice would deliver each event
     * twice; call it once.
     */
    public static void initStickyEvents(Context context) {
        observeSticky("sticky_key_gp");
        observeSticky("sticky_key_qq");
        observeSticky("sticky_key_hq");
        observeSticky("sticky_key_hq_1");
        observeSticky("sticky_key_hq_2");
        observeSticky("sticky_key_rn");
    }

    /**
     * 全局观察通知事件,收到后分发给已注册的presenter和页面
     */
    private static void observeSticky(String key) {
        // Sticky delivery hands a new observer the last event already posted on the key, and the
        // forever observer is not tied to a lifecycle, so it is never removed here.
        LiveEventBus
                .get(key, LiveEventBusInfo.class)
                .observeStickyForever(new MyObserver());
    }

    /**
     * LiveEventBus delivers to this observer on the main thread, so the handlers below and the
     * notify loops run there.
     */
    private static class MyObserver implements Observer<LiveEventBusInfo> {
        @Override
        public void onChanged(LiveEventBusInfo event) {
            if (event == null) {
                return;
            }
            Message msg = event.message;
            int type = event.type;
            // Only 110 returns early; 108 and 109 fall through to dispatch, e.g. a type 2
            // disconnect both schedules a reconnect and reaches presenters and views.
            switch (event.what) {
                //接收连接
                case 108:
                    handleConnected(type);
                    break;
                //接收断开
                case 109:
                    handleDisconnect(type);
                    break;
                //重连之后,不再分发
                case 110:
                    handleReconnect(type);
                    return;
                default:
                    break;
            }

            //交易(4:期权,5:股票)的通知不分发
            if (event.type != 4 && event.type != 5) {
                if (presenters.size() > 0) {
                    notifyPresenters(event);
                }
                if (views.size() > 0) {
                    notifyViews(msg);
                }
            }
        }
    }

    /**
     * A successful connect resets the counter that reconnectAfterDisconnect checks for that trade
     * type, giving a later disconnect a fresh retry budget: type 5 clears retryLimit, type 4
     * clears retryCount. Types 6 and 7 only log, and type 2 posts MultiEvent(4) on the EventBus.
     */
    private static void handleConnected(int type) {
        switch (type) {
            case 2:
                EventBus.getDefault().post(new MultiEvent(4));
                break;
            case 5://连接到股票交易
                L.i("网络连接>>>SOCKET>>>股票交易连接成功");
                NettyManager.getInstance().retryLimit = 0;
                if (QlMobileApp.getInstance().mTradegpNet != null) {
                    QlMobileApp.getInstance().mTradegpNet.startTradeConnectPaged("20090514.01", type);
                }
                break;
            case 4://连接到期权交易
                L.i("网络连接>>>SOCKET>>>期权交易连接成功");
                NettyManager.getInstance().retryCount = 0;
                if (QlMobileApp.getInstance().mTradeqqNet != null) {
                    QlMobileApp.getInstance().mTradeqqNet.startConnectionPaged("20090514.01", type);
                }
                break;
            case 6://连接到行情
                L.i("网络连接>>>SOCKET>>>期权行情连接成功");
                break;
            case 7://连接到行情
                L.i("网络连接>>>SOCKET>>>期权行情连接成功");
                break;
            default:
                break;
        }
    }

    private static void notifyViews(Message msg) {
        for (IView v : views) {
            v.handlerMsg(msg);
        }
    }

    /**
     * 断开连接
     */
    static void handleDisconnect(int type) {
        reconnectAfterDisconnect(type);
    }

    /**
     * Market types 2, 6 and 7 share one rule: in SDK mode a reconnect is scheduled only while
     * currentPageIsInQQ is true, otherwise the connection of that type is closed; outside SDK mode
     * a reconnect is always scheduled. The reconnect waits 400 ms on a pool thread, not on the
     * caller's thread, before starting the reconnect timer for that type.
     */
    private static void reconnectAfterDisconnect(int type) {

        switch (type) {

            case 2:
                if (QlMobileApp.getInstance().isSdk) {
                    if (QlMobileApp.getInstance().currentPageIsInQQ()) {
                        L.i("网络连接>>>SOCKET>>>行情已断开连接");
                        ThreadPoolManager.getInstance().execute(() -> {
                            SystemClock.sleep(400);
                            HqReconnectNetty.getInstance().startTimer(2);
                        });
                    } else {
                        NettyManager.getInstance().closeConnect(2);
                    }
                } else {
                    L.i("网络连接>>>SOCKET>>>行情已断开连接");
                    ThreadPoolManager.getInstance().execute(() -> {
                        SystemClock.sleep(400);
                        HqReconnectNetty.getInstance().startTimer(2);
                    });
                }
                break;
            case 6:
                if (QlMobileApp.getInstance().isSdk) {
                    if (QlMobileApp.getInstance().currentPageIsInQQ()) {
                        L.i("网络连接>>>SOCKET>>>行情已断开连接");
                        ThreadPoolManager.getInstance().execute(() -> {
                            SystemClock.sleep(400);
                            HqReconnectNetty.getInstance().startTimer(6);
                        });
                    } else {
                        NettyManager.getInstance().closeConnect(6);
                    }
                } else {
                    L.i("网络连接>>>SOCKET>>>行情1已断开连接");
                    ThreadPoolManager.getInstance().execute(() -> {
                        SystemClock.sleep(400);
                        HqReconnectNetty.getInstance().startTimer(6);
                    });
                }
                break;
            case 7:
                if (QlMobileApp.getInstance().isSdk) {
                    if (QlMobileApp.getInstance().currentPageIsInQQ()) {
                        L.i("网络连接>>>SOCKET>>>行情已断开连接");
                        ThreadPoolManager.getInstance().execute(() -> {
                            SystemClock.sleep(400);
                            HqReconnectNetty.getInstance().startTimer(7);
                        });
                    } else {
                        NettyManager.getInstance().closeConnect(7);
                    }
                } else {
                    L.i("网络连接>>>SOCKET>>>行情2已断开连接");
                    ThreadPoolManager.getInstance().execute(() -> {
                        SystemClock.sleep(400);
                        HqReconnectNetty.getInstance().startTimer(7);
                    });
                }
                break;
            case 5: {
                L.i("网络连接>>>SOCKET>>>股票交易已断开连接");
                // The return only ends this method; onChanged still dispatches the event
                // afterwards.
                if (NettyManager.getInstance().retryLimit >= NettyManager.tradeMaxConnect) {
                    L.i("网络连接>>>SOCKET>>股票交易重连次数已达到" + NettyManager.tradeMaxConnect + "次,不再重新连接!");
                    return;
                }
                // The login and reconnect flags are read after the 200 ms wait, so a logout or a
                // reconnect already under way in that time cancels this attempt.
                ThreadPoolManager.getInstance().execute(() -> {
                    SystemClock.sleep(200);
                    // The check runs on the main looper, so this pool thread returns after the wait.
                    new Handler(Looper.getMainLooper()).post(() -> {
                    if (QlMobileApp.getInstance().isGpLogin && !QlMobileApp.getInstance().isgpReconnect) {
                        L.i("网络连接>>>SOCKET>>>股票交易已断开连接>>>开始重新连接");
                        ReconnectGpNetty.getInstance().checkAndReconnect();
                    }
                    });

                });
                break;
            }
            case 4: {
                {
                    L.i("网络连接>>>SOCKET>>>期权交易已断开连接");
                    // Same rule as type 5, but with retryCount and hqMaxConnect; reaching the
                    // limit skips the reconnect, not the dispatch in onChanged.
                    if (NettyManager.getInstance().retryCount >= NettyManager.hqMaxConnect) {
                        L.i("网络连接>>>SOCKET>>期权交易重连次数已达到" + NettyManager.hqMaxConnect + "次,不再重新连接!");
                        return;
                    }
                    ThreadPoolManager.getInstance().execute(() -> {
                        SystemClock.sleep(200);
                        new Handler(Looper.getMainLooper()).post(() -> {
                        if (QlMobileApp.getInstance().isTradeLogin && !QlMobileApp.getInstance().isqqReconnect) {
                            L.i("网络连接>>>SOCKET>>>期权交易已断开连接>>>开始重新连接");
                            ReconnectQqNetty.getInstance().tryStartReconnect();
                        }
                        });

                    });
                }
                break;
            }
            case 3:
                L.d("行情已断开连接");
                // Type 3 has no retry limit or login check; after 400 ms on a pool thread it asks
                // NettyManager for the message connection again.
                ThreadPoolManager.getInstance().execute(() -> {
                    SystemClock.sleep(400);
                    NettyManager.getInstance().getMessageNet();
                });
                break;
            default:
                break;
        }
    }

    /**
     * 重连之后的通知事件
     */
    static void handleReconnect(int type) {
        reLoginOrReconnect(type);
    }

    /**
     * 行情重连后重新处理行情连接并停止重连计时,交易重连后重新发送登录包
     */
    private static void reLoginOrReconnect(int type) {

        // Market types 2, 6 and 7 re-run receiveData on the connection of that type unless qsid is
        // 75, then stop that type's reconnect timer, so the timer stops even when receiveData is
        // skipped. Trade types resend a packet built from the stored account number and password,
        // but only while that account is marked logged in and its net object exists.
        switch (type) {

            case 2:
            case 6:
            case 7:
                if (QlMobileApp.getInstance().mConfigInfo.getQsid() != 75) {
                    GlobalNetProcess.receiveData(NettyManager.getInstance().getHqNetByType(type));
                }
                HqReconnectNetty.getInstance().stopTimer(type);
                break;
            case 5:
                if (QlMobileApp.getInstance().isGpLogin) {
                    StockBaseBean baseBean = new StockBaseBean();
                    baseBean.zjzh = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.ZJZH;
                    baseBean.Pwd = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.PassWord;
                    if (QlMobileApp.getInstance().mTradegpNet != null) {
                        QlMobileApp.getInstance().mTradegpNet.sendStockBase(baseBean, 0);
                    }
                }
                break;
            case 4:
                if (QlMobileApp.getInstance().isTradeLogin) {
                    TradeBaseBean tradeBaseBean = new TradeBaseBean();
                    tradeBaseBean.zjzh = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH;
                    tradeBaseBean.tradePwd = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord;
                    if (QlMobileApp.getInstance().mTradeqqNet != null) {
                        QlMobileApp.getInstance().mTradeqqNet.sendTradeBaseQuery(tradeBaseBean);
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void notifyPresenters(LiveEventBusInfo msg) {
        for (IPresenter<?> p : presenters) {
            p.dispatchEvent(msg);
        }
    }

    /**
     * The Flowable has no scheduler, so it walks the list synchronously on the calling thread and
     * the completion callback adds the presenter only when no element equals it; registering the
     * same presenter twice leaves one entry. If the walk errors, only the message is logged and
     * the presenter is not added, since completion does not follow an error.
     */
    @SuppressLint("CheckResult")
    public static void registerPresenter(IPresenter<?> presenter) {
        AtomicBoolean has = new AtomicBoolean(false);
        Flowable.fromIterable(presenters)
                .subscribe(temp -> {
                    if (presenter.equals(temp)) {
                        has.set(true);
                    }
                }, e -> L.i(e.getMessage()), () -> {
                    if (!has.get()) {
                        presenters.add(presenter);
                    }
                });
    }

    /**
     * Removes the first element equal to presenter; nothing happens if it is not registered.
     */
    public static void unregisterPresenter(IPresenter presenter) {
        presenters.remove(presenter);
    }

    /**
     * The three packet callbacks have empty bodies, so calls to them change nothing.
     */
    public static void onPacketReceived(byte[] sendId, int packetType, int resultCode) {
    }

    public static void onPacketSent(byte[] sendId, int packetType, int resultCode) {
    }

    public static void onPacketFailed(byte[] sendId, int packetType, int resultCode) {
    }
}
