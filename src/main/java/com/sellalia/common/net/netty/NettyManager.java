/*
 * Keeps one shared instance that creates, caches and replaces the app's socket connections, each
 * known by an integer tag: 1 attestation, 2, 6 and 7 quote feeds, 3 message, 4 option trading and
 * 5 stock trading. The quote-side getters return the cached net while it is connected; otherwise
 * they close it and build a new net with a fresh listener, trying a manually selected address
 * first and the stored address pool otherwise. Failure callbacks on the listeners drive retries.
 * Quote nets drop the failed address and try the rest, while trade nets mark the address -1 in the
 * app's address map and rebuild. An RxTimer later clears each callback.
 */
package com.sellalia.common.net.netty;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;
import com.sellalia.common.net.netty.jy.gp.OptTradeGpNettyNet;
import com.sellalia.common.net.netty.jy.qq.OptTradeQqNettyNet;
import com.sellalia.common.receiver.NetChangeEvent;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A facade for the network sub-system. Provides access methods for the nets used in the application. The {@link
 * NettyManager} is responsible to create the nets using the predefined types. It also stores a net for later
 * re-usage.
 */
public final class NettyManager {

    /**
     * Public and lazily set by getInstance. Every other member works on this one object's cached
     * nets.
     */
    public static NettyManager instance;

    /**
     * Cached nets for tags 1, 2, 6, 7 and 3. Each is replaced, never reused, once it is found
     * disconnected.
     */
    private OptHqNettyNet attestationNet;   //鉴权
    private OptHqNettyNet hqNet;            //行情
    private OptHqNettyNet hqNet1;           //行情1
    private OptHqNettyNet hqNet2;           //行情2
    private OptHqNettyNet messageNet;       //信息

    /**
     * Trade nets for tag 4 (option) and tag 5 (stock). connectTradeQq and connectTradeGp always
     * replace them.
     */
    private BaseOptTradeNettyNet qqTradeNet;// 期权
    private BaseOptTradeNettyNet gpTradeNet;// 股票

    private final QlMobileApp app;

    public static int hqMaxConnect = 20;
    public static int tradeMaxConnect = 20;

    public int retryCount = 0;
    public int retryLimit = 0;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NettyManager getInstance() {
        if (instance == null) {
            instance = new NettyManager();
        }
        return instance;
    }

    private NettyManager() {
        new ArrayList<>();
        app = QlMobileApp.getInstance();
    }

    //股票地址map重置
    @SuppressLint("CheckResult")
    private void resetGpAddressMap() {
        // Clears the map, then puts every stored stock address with state 0. Elsewhere in this
        // class, 0 means not yet failed and -1 means failed. Without a scheduler, RxJava runs this
        // subscribe on the calling thread, so the map is complete when the method returns.
        QlMobileApp.getInstance().gpAddressMap.clear();
        Flowable.fromIterable(QlMobileApp.getInstance().spUtils.getArray("addr_trade_gp")).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                QlMobileApp.getInstance().gpAddressMap.put(s, 0);
            }
        });
    }

    //期权地址map重置
    @SuppressLint("CheckResult")
    private void resetQqAddressMap() {
        QlMobileApp.getInstance().qqAddressMap.clear();
        Flowable.fromIterable(QlMobileApp.getInstance().spUtils.getArray("addr_trade_qq")).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                QlMobileApp.getInstance().qqAddressMap.put(s, 0);
            }
        });
    }

    //获取股票地址列表
    @SuppressLint("CheckResult")
    private List<String> collectGpAddresses() {
        // Collects the keys whose state is 0. If none are left, every key is reset to 0 and all of
        // them are returned, so the rotation starts over. Example: {A:-1, B:0} returns [B], while
        // {A:-1, B:-1} resets both and returns [A, B]. An empty map returns an empty list.
        List addresses = new ArrayList<>();
        Flowable.fromIterable(QlMobileApp.getInstance().gpAddressMap.entrySet()).subscribe(string -> {
            if (string.getValue() == 0) {
                addresses.add(string.getKey());
            }
        });
        // just(true) passes the filter only when nothing untried was found; just(false) is
        // dropped, so the reset branch runs only in that case.
        Flowable.just(addresses.isEmpty()).filter(aBoolean -> aBoolean)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Flowable.fromIterable(QlMobileApp.getInstance().gpAddressMap.keySet()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String addString) throws Exception {
                                QlMobileApp.getInstance().gpAddressMap.put(addString, 0);
                                addresses.add(addString);
                            }
                        });
                    }
                });
        return addresses;
    }

    //获取期权地址列表
    @SuppressLint("CheckResult")
    private List<String> collectQqAddresses() {
        // Same untried-first selection as collectGpAddresses, applied to qqAddressMap.
        List addresses = new ArrayList<>();
        Flowable.fromIterable(QlMobileApp.getInstance().qqAddressMap.entrySet()).subscribe(string -> {
            if (string.getValue() == 0) {
                addresses.add(string.getKey());
            }
        });
        Flowable.just(addresses.isEmpty()).filter(aBoolean -> aBoolean)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Flowable.fromIterable(QlMobileApp.getInstance().qqAddressMap.keySet()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String addString) throws Exception {
                                QlMobileApp.getInstance().qqAddressMap.put(addString, 0);
                                addresses.add(addString);
                            }
                        });
                    }
                });
        return addresses;
    }

    //手动选择需要连接的行情
    private List<String> getSelectedHqList() {
        List<String> hqList = new ArrayList<>();
        // Returns a one-element list when a specific quote site is stored. An empty value or the
        // stored auto-connect text gives an empty list, which callers treat as "use the address
        // pool".
        String selecteSddr = QlMobileApp.getInstance().spUtils.getString("select_addr_hq");
        if (!TextUtils.isEmpty(selecteSddr) && !TextUtils.equals(selecteSddr, "自动连接最快站点")) {
            hqList.add(selecteSddr);
        }
        return hqList;
    }

    //手动选择需要连接的期权地址
    private List<String> getSelectedQqList() {
        List<String> tradeList = new ArrayList<>();
        String selectAddr = QlMobileApp.getInstance().spUtils.getString("select_addr_trade_qq");
        if (!TextUtils.isEmpty(selectAddr) && !TextUtils.equals(selectAddr, "自动连接最快站点")) {
            tradeList.add(selectAddr);
        }
        return tradeList;
    }

    //手动选择需要连接的股票地址
    private List<String> getSelectedGpList() {
        List<String> tradeList = new ArrayList<>();
        String selectAddr = QlMobileApp.getInstance().spUtils.getString("select_addr_trade_gp");
        if (!TextUtils.isEmpty(selectAddr) && !TextUtils.equals(selectAddr, "自动连接最快站点")) {
            tradeList.add(selectAddr);
        }
        return tradeList;
    }

    /**
     * Besides the toast, posts NetChangeEvent(false) on the default EventBus so that subscribers
     * learn the connection is down.
     */
    private void showGpConnectFail() {
        ToastUtils.showRxToast("股票交易连接失败");
        EventBus.getDefault().post(new NetChangeEvent(false));
    }

    private void showQqConnectFail() {
        ToastUtils.showRxToast("期权交易连接失败");
        EventBus.getDefault().post(new NetChangeEvent(false));
    }

    //连接鉴权
    public OptHqNettyNet getAttestationNet() {
        // Unlike the quote getters, this method has no synchronized modifier and no network check.
        if (attestationNet == null || !attestationNet.isConnected()) {
            this.closeConnect(1);
            // With no stored addresses it returns the current field, which may be null or the
            // disconnected net that was just closed.
            final List<String> attestationAddresses = QlMobileApp.getInstance().spUtils.getArray("addr_attestation");
            if (attestationAddresses == null || attestationAddresses.isEmpty())
                return this.attestationNet;

            final OptHqMDBFRespListener listener = new OptHqMDBFRespListener(1);
            this.attestationNet = new OptHqNettyNet(listener);
            // The lambda reads rzConnectedAddress and the attestationNet field when it runs, not
            // when it is created. A retry therefore uses the address recorded at failure time and
            // whichever net the field holds at that point.
            INetty callback = success -> retryHqConnect(success, app.mConnectAddress.rzConnectedAddress, attestationAddresses, attestationNet);
            listener.setNetty(callback);
            this.attestationNet.connectOnce(attestationAddresses);
            // After the timer fires, the listener's callback is null, so later failure reports
            // start no retry.
            scheduleHqTimeout(listener);
        }
        return this.attestationNet;
    }

    //连接行情
    @SuppressLint("CheckResult")
    public synchronized OptHqNettyNet getHqNet() {
        // When there is no network, nothing is closed or created and the old net is returned as
        // is.
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext()))
            return hqNet;
        if (hqNet == null || !hqNet.isConnected()) {
            List<String> hqAddresses = QlMobileApp.getInstance().spUtils.getArray("addr_hq");
            List<String> selectHqList = getSelectedHqList();
            // At least one source must exist. The else branch below runs only when the selection
            // is empty, which here implies that hqAddresses is non-empty.
            if ((hqAddresses == null || hqAddresses.isEmpty()) && selectHqList.isEmpty()) {
                return hqNet;
            }
            L.i("网络连接>>>开始创建行情连接0");
            this.closeConnect(2);
            final OptHqMDBFRespListener listener = new OptHqMDBFRespListener(2);
            hqNet = new OptHqNettyNet(listener);
            // Mirrors the new net into the app so that code holding app.mHqNet sees the
            // replacement.
            app.mHqNet = hqNet;
            if (!selectHqList.isEmpty()) {
                // A manually selected site gets one attempt only. Its failure shows a toast and
                // does not fall back to the address pool.
                INetty callback = success -> ToastUtils.showRxToast("行情连接失败");
                listener.setNetty(callback);
                hqNet.connectOnce(selectHqList);
            } else {
                // Pool connections retry through retryHqConnect. That method removes failed
                // entries from this same hqAddresses list, so the removals add up across
                // callbacks.
                INetty callback = success -> retryHqConnect(success, app.mConnectAddress.hqConnectedAddress, hqAddresses, hqNet);
                listener.setNetty(callback);
                hqNet.connectOnce(hqAddresses);
            }
            scheduleHqTimeout(listener);
        }
        return hqNet;
    }

    //连接行情1
    @SuppressLint("CheckResult")
    public synchronized OptHqNettyNet getHqNet1() {
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext()))
            return hqNet1;
        if (hqNet1 == null || !hqNet1.isConnected()) {
            List<String> hqAddresses = QlMobileApp.getInstance().spUtils.getArray("addr_hq");
            List<String> selectHqList = getSelectedHqList();
            if ((hqAddresses == null || hqAddresses.isEmpty()) && selectHqList.isEmpty()) {
                return hqNet1;
            }
            L.i("网络连接>>>开始创建行情连接1");
            // Tag 6 pairs with hqNet1 and app.mHqNet1 and records its address in
            // hqConnectedAddress1. A failed manual selection is only logged.
            this.closeConnect(6);
            final OptHqMDBFRespListener listener = new OptHqMDBFRespListener(6);
            hqNet1 = new OptHqNettyNet(listener);
            app.mHqNet1 = hqNet1;
            if (!selectHqList.isEmpty()) {
                INetty callback = success -> L.i("行情连接1连接失败");
                listener.setNetty(callback);
                hqNet1.connectOnce(selectHqList);
            } else {
                INetty callback = success -> retryHqConnect(success, app.mConnectAddress.hqConnectedAddress1, hqAddresses, hqNet1);
                listener.setNetty(callback);
                hqNet1.connectOnce(hqAddresses);
            }
            scheduleHqTimeout(listener);
        }
        return hqNet1;
    }

    //连接行情2
    @SuppressLint("CheckResult")
    public synchronized OptHqNettyNet getHqNet2() {
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext()))
            return hqNet2;
        if (hqNet2 == null || !hqNet2.isConnected()) {
            List<String> hqAddresses = QlMobileApp.getInstance().spUtils.getArray("addr_hq");
            List<String> selectHqList = getSelectedHqList();
            if ((hqAddresses == null || hqAddresses.isEmpty()) && selectHqList.isEmpty()) {
                return hqNet2;
            }
            L.i("网络连接>>>开始创建行情连接2");
            // Tag 7 mirrors getHqNet1, using hqNet2, app.mHqNet2 and hqConnectedAddress2.
            this.closeConnect(7);
            final OptHqMDBFRespListener listener = new OptHqMDBFRespListener(7);
            hqNet2 = new OptHqNettyNet(listener);
            app.mHqNet2 = hqNet2;
            if (!selectHqList.isEmpty()) {
                INetty callback = success -> L.i("行情连接2连接失败");
                listener.setNetty(callback);
                hqNet2.connectOnce(selectHqList);
            } else {
                INetty callback = success -> retryHqConnect(success, app.mConnectAddress.hqConnectedAddress2, hqAddresses, hqNet2);
                listener.setNetty(callback);
                hqNet2.connectOnce(hqAddresses);
            }
            scheduleHqTimeout(listener);
        }
        return hqNet2;
    }

    //连接信息
    public OptHqNettyNet getMessageNet() {
        // The message net is rebuilt without a network check, failure callback or timeout. The
        // stored address array goes straight to connectOnce.
        if (messageNet == null || !messageNet.isConnected()) {
            this.closeConnect(3);
            final OptHqMDBFRespListener listener = new OptHqMDBFRespListener(3);
            this.messageNet = new OptHqNettyNet(listener);
            app.mMessageNet = messageNet;
            messageNet.connectOnce(app.spUtils.getArray("addr_message"));
        }
        return this.messageNet;
    }

    @SuppressLint("CheckResult")
    public BaseOptTradeNettyNet connectTradeQq(List<String> addresses) {
        // This qsid value routes to connectTradeQqDirect, which bypasses the address-state
        // rotation and retry callback used below.
        if (app.mConfigInfo.getQsid() == 0x4B) {
            return connectTradeQqDirect(addresses);
        }
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            showQqConnectFail();
            return qqTradeNet;
        }

        // The argument is used only as a flag. Non-null starts a fresh round with every address
        // marked untried. The recursive retry passes null so that earlier -1 marks survive.
        if (addresses != null) resetQqAddressMap();

        List<String> selectQqList = getSelectedQqList();
        Handler handler = null;
        // The old listener's callback is detached before disconnecting, so the old net's failure
        // report cannot start a second retry chain. Its handler moves to app.mTradeqqNet. Unlike
        // closeConnect(4), app.isqqReconnect is left unchanged.
        if (this.qqTradeNet != null) {
            ((OptTradeMDBFRespListener) this.qqTradeNet.getListener()).setConnectListener(null);
            handler = this.qqTradeNet.getHandler();
            this.qqTradeNet.disconnect();
        }
        final OptTradeMDBFRespListener listener = new OptTradeMDBFRespListener(4);
        this.qqTradeNet = new OptTradeQqNettyNet(listener);
        // 初始化数据
        TradeQqNet mTradeqqNet = app.mTradeqqNet;
        // Points the app's option trade helper at the new net before the connection starts.
        mTradeqqNet.netty = qqTradeNet;
        if (handler != null) {
            mTradeqqNet.setHandler(handler);
        }
        // 连接交易
        if (!selectQqList.isEmpty()) {
            qqTradeNet.connect(selectQqList, true);
            INetty callback = success -> showQqConnectFail();
            listener.setConnectListener(callback);
        } else {
            // Uses only addresses still at state 0. collectQqAddresses refills the list with every
            // address once all are marked -1.
            final List<String> untriedAddresses = collectQqAddresses();
            if (untriedAddresses.isEmpty()) {
                showQqConnectFail();
                return qqTradeNet;
            }
            qqTradeNet.connect(untriedAddresses, true);
            // With success false, "0" is skipped and the recorded connected address is checked. If
            // it is non-empty and one of the addresses tried, it is marked -1 and
            // connectTradeQq(null) rebuilds with the rest; otherwise the failure is shown and the
            // chain stops. With success true, "1" goes first into the same check.
            INetty callback = success ->
                    Observable.just(success ? "1" : "0", app.mConnectAddress.qqConnectedAddress).skipWhile("0"::equals)
                            .takeWhile(address -> {
                                boolean flag = !TextUtils.isEmpty(address) && untriedAddresses.contains(address);
                                if (!flag) {
                                    showQqConnectFail();
                                }
                                return flag;
                            }).observeOn(Schedulers.trampoline()).subscribe(address -> {
                        // Marks the failed address first so that the recursive call's
                        // collectQqAddresses leaves it out. Example: pool [A, B], A fails, A
                        // becomes -1, and the rebuild tries [B].
                        updateQqAddressState(address, -1);
                        connectTradeQq(null);
                    });
            listener.setConnectListener(callback);
        }

        // Each rebuild gets its own listener and its own timer.
        scheduleTradeTimeout(listener);
        return qqTradeNet;
    }

    @SuppressLint("CheckResult")
    public BaseOptTradeNettyNet connectTradeGp(List<String> addresses) {
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            showGpConnectFail();
            return gpTradeNet;
        }

        //股票地址map重置
        if (addresses != null)
            resetGpAddressMap();

        // The parameter is overwritten here, so the caller's list contents are never used; only
        // its null check above matters.
        addresses = getSelectedGpList();// 优先连接手动选择的股票
        Handler handler = null;
        // Same handover as for the option net: the old callback is detached, the handler is moved
        // to app.mTradegpNet, and isgpReconnect is not touched.
        if (this.gpTradeNet != null) {
            ((OptTradeMDBFRespListener) this.gpTradeNet.getListener()).setConnectListener(null);
            handler = this.gpTradeNet.getHandler();
            this.gpTradeNet.disconnect();
        }
        final OptTradeMDBFRespListener listener = new OptTradeMDBFRespListener(5);
        this.gpTradeNet = new OptTradeGpNettyNet(listener);
        // 初始化数据
        TradeGpNet mTradegpNet = app.mTradegpNet;
        mTradegpNet.netty = gpTradeNet;
        if (handler != null) {
            mTradegpNet.setHandler(handler);
        }
        // 连接交易
        if (!addresses.isEmpty()) {
            gpTradeNet.connect(addresses , true);
            INetty callback = success -> showGpConnectFail();
            listener.setConnectListener(callback);
        } else {
            final List<String> untriedAddresses = collectGpAddresses();
            if (untriedAddresses.isEmpty()) {
                showGpConnectFail();
                return gpTradeNet;
            }
            gpTradeNet.connect(untriedAddresses, true);
            // Same failure chain as connectTradeQq, using gpConnectedAddress and the stock address
            // map, and recursing through connectTradeGp(null).
            INetty callback = success ->
                    Observable.just(success ? "1" : "0", app.mConnectAddress.gpConnectedAddress).skipWhile("0"::equals)
                            .takeWhile(address -> {
                                boolean flag = !TextUtils.isEmpty(address) && untriedAddresses.contains(address);
                                if (!flag) {
                                    showGpConnectFail();
                                }
                                return flag;
                            }).observeOn(Schedulers.trampoline()).subscribe(address -> {
                        updateGpAddressState(address, -1);
                        connectTradeGp(null);
                    });
            listener.setConnectListener(callback);
        }

        scheduleTradeTimeout(listener);
        return gpTradeNet;
    }

    /**
     * 期权交易网络连接-直连
     *
     * @param selectQqList 需要连接的地址集合
     * @return 期权交易网络对象
     */
    public BaseOptTradeNettyNet connectTradeQqDirect(List<String> selectQqList) {
        // Direct path: no address-map reset, no failure callback, no timeout, and app.mTradeqqNet
        // is not updated.
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            showQqConnectFail();
            return qqTradeNet;
        }

        List<String> selectAddres = getSelectedQqList();
        // Going through closeConnect(4) also sets app.isqqReconnect to false, unlike the handover
        // in connectTradeQq.
        this.closeConnect(4);
        final OptTradeMDBFRespListener listener = new OptTradeMDBFRespListener(4);
        this.qqTradeNet = new OptTradeQqNettyNet(listener);
        // 连接交易
        if (!selectAddres.isEmpty()) {
            qqTradeNet.connect(selectAddres, true);
        } else {
            // The caller's list is used only when no site is manually selected.
            qqTradeNet.connect(selectQqList, true);
        }

        return qqTradeNet;
    }

    /**
     * Unknown tags and null nets both give false.
     */
    public boolean isConnected(int tag) {
        boolean isConnected = false;
        NettyBaseNet nettyBaseNet = null;
        switch (tag) {
            case 1: // 鉴权
                nettyBaseNet = this.attestationNet;
                break;
            case 2: // 行情
                nettyBaseNet = this.hqNet;
                break;
            case 6: // 行情1
                nettyBaseNet = this.hqNet1;
                break;
            case 7: // 行情2
                nettyBaseNet = this.hqNet2;
                break;
            case 3: // 信息
                nettyBaseNet = this.messageNet;
                break;
            case 5: // 股票
                nettyBaseNet = this.gpTradeNet;
                break;
            case 4: // 期权
                nettyBaseNet = this.qqTradeNet;
                break;
            default:
                break;
        }
        if (nettyBaseNet != null && nettyBaseNet.isConnected()) {
            isConnected = true;
        }
        return isConnected;
    }

    // 关闭连接
    public void closeConnect(int tag) {
        // Tags 4 and 5 also clear the app's reconnect flag, but only when a net exists. Any other
        // tag is only logged.
        L.d("NettyManager", "closeConnect:" + tag);
        switch (tag) {
            case 1:
                if (this.attestationNet != null) this.attestationNet.disconnect();
                break;
            case 2:
                if (this.hqNet != null) this.hqNet.disconnect();
                break;
            case 6:
                if (this.hqNet1 != null) this.hqNet1.disconnect();
                break;
            case 7:
                if (this.hqNet2 != null) this.hqNet2.disconnect();
                break;
            case 3:
                if (this.messageNet != null) this.messageNet.disconnect();
                break;
            case 4:
                if (this.qqTradeNet != null) {
                    this.qqTradeNet.disconnect();
                    app.isqqReconnect = false;
                }
                break;
            case 5:
                if (this.gpTradeNet != null) {
                    this.gpTradeNet.disconnect();
                    app.isgpReconnect = false;
                }
                break;
        }
    }

    //得到交易类网络对象  例如期权，股票之类
    public IOptTradeNetty getTradeNet(int tag) {
        // Only tags 4 and 5 map to trade nets; any other tag returns null.
        IOptTradeNetty iOptTradeNetty = null;
        switch (tag) {
            case 4:
                iOptTradeNetty = qqTradeNet;
                break;
            case 5:
                iOptTradeNetty = gpTradeNet;
                break;
            default:
                break;
        }
        return iOptTradeNetty;
    }

    //将交易网络标记为断开
    public void closeConnectState(int tag, String reason) {
        // Calls markDisconnected on the trade net instead of disconnect, and clears the matching
        // reconnect flag. Tags other than 4 and 5 are only logged.
        L.d("NettyManager", "closeConnectState:" + tag + ",tag:" + reason);
        switch (tag) {
            case 4:
                if (qqTradeNet != null) {
                    qqTradeNet.markDisconnected();
                    app.isqqReconnect = false;
                }
                break;
            case 5:
                if (gpTradeNet != null) {
                    gpTradeNet.markDisconnected();
                    app.isgpReconnect = false;
                }
                break;
        }
    }

    //得到行情类网络对象  1、鉴权 2、行情 3、信息 6、行情1 7、行情2
    public IOptHqNetty getHqNetByType(int tag) {
        // Tags 4, 5 and unknown tags return null.
        IOptHqNetty iOptHqNetty = null;
        switch (tag) {
            case 1:
                iOptHqNetty = attestationNet;
                break;
            case 2:
                iOptHqNetty = hqNet;
                break;
            case 6:
                iOptHqNetty = hqNet1;
                break;
            case 7:
                iOptHqNetty = hqNet2;
                break;
            case 3:
                iOptHqNetty = messageNet;
                break;
            default:
                break;
        }
        return iOptHqNetty;
    }

    /**
     * Clears the connect callback once RxTimer fires after 30000, so that a late failure report
     * neither toasts nor triggers a rebuild.
     */
    private void scheduleTradeTimeout(OptTradeMDBFRespListener listener) {
        RxTimer.timer(30000L, () -> {
            listener.setConnectListener(null);
        });
    }

    /**
     * The quote-side counterpart clears the listener's callback through setNetty(null).
     */
    private void scheduleHqTimeout(OptHqMDBFRespListener listener) {
        RxTimer.timer(30000L, () -> {
            listener.setNetty(null);
        });
    }

    /**
     * Closes the three quote feeds only; attestation (1) and message (3) stay open.
     */
    public void closeHqConnects() {
        this.closeConnect(2);
        this.closeConnect(6);
        this.closeConnect(7);
    }

    @SuppressLint("CheckResult")
    private void updateQqAddressState(String address, int state) {
        // Matches by substring, so every key that contains the address receives the state, not
        // just an equal key.
        Flowable.fromIterable(QlMobileApp.getInstance().qqAddressMap.keySet()).subscribe(string -> {
            if (string.contains(address)) {
                QlMobileApp.getInstance().qqAddressMap.put(string, state);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void updateGpAddressState(String address, int state) {
        Flowable.fromIterable(QlMobileApp.getInstance().gpAddressMap.keySet()).subscribe(string -> {
            if (string.contains(address)) {
                QlMobileApp.getInstance().gpAddressMap.put(string, state);
            }
        });
    }

    //行情回调连接通知，当前地址连接失败，连接下一个地址，如果没有则记录日志
    @SuppressLint("CheckResult")
    private void retryHqConnect(boolean success, String failAddress, List<String> addresses, OptHqNettyNet hqNet) {
        // Null becomes "" so that the check below rejects it rather than passing null to contains.
        if (failAddress == null) failAddress = "";
        // With success false, "0" is skipped and failAddress is checked. With success true, "1"
        // reaches the check first, and unless "1" is a listed address the check throws.
        Observable.just(success ? "1" : "0", failAddress).skipWhile("0"::equals)
                .takeWhile(address -> {
                    // Throwing instead of returning false sends an empty or unknown address to the
                    // error consumer, which logs it and ends the chain.
                    boolean flag = !TextUtils.isEmpty(address) && addresses.contains(address);
                    if (!flag) throw new Exception();
                    return true;
                })
                .observeOn(Schedulers.trampoline())
                .subscribe(address -> {
                    // Removes the address from the shared list and reconnects with the rest.
                    // Example: [A, B, C] with B failed leads to connectOnce([A, C]). When removal
                    // empties the list, the throw goes to the error consumer instead.
                    addresses.remove(address);
                    if (addresses.isEmpty()) throw new Exception();
                    L.i("NettyManager", "行情连接失败>>>回调>>>重新连接>>>");
                    hqNet.connectOnce(addresses);
                }, (throwable -> L.i("NettyManager", "行情连接失败>>>连接地址为空或错误")));
    }
}
