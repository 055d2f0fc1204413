/*
 * Builds stock trading requests and sends them over a connection obtained from NettyManager,
 * deciding for each whether it goes out at once or waits in the shared queue
 * QlMobileApp.mGpCacheBeanList. Public query, order and bank methods fill an MDBF or MDBFNew body
 * and pass it to receiveMdbf, sendRequestPaged or receiveMdbfNew, which either call a sendPacket
 * variant directly or enqueue a RequestCacheBean. The sendPacket variants serialize into a
 * 2048-byte buffer, encrypt most bodies, wrap them with a CMobileProt header and hand the bytes to
 * receive, which forwards them to netty. A repeating timer event drives onEvent, which takes
 * queued requests off one at a time. startTradeConnect fills encryptKey, the key that every
 * encrypted request other than the handshake is sealed with.
 */
package com.sellalia.common.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.RequestCTPEvent;
import com.sellalia.common.bean.AuthCodeInfo;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.RequestCacheBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @类描述:交易网络模块
 */
public class TradeGpNet implements IOptTradeNetty {
    /**
     * Connection that packets are written to. Each connect call replaces it, and it is null until
     * the first one; receive reads it at call time, so packets go to whichever connection is
     * current then.
     */
    public IOptTradeNetty netty;
    /**
     * 17 bytes: startTradeConnect fills the first 16 from the session key and userstr, and every
     * encrypted request except handshake 146,0 is sealed with them; byte 16 is kept at zero.
     */
    public byte[] encryptKey;
    /**
     * Kept so that connect can attach it to a connection created after setHandler was called.
     */
    private Handler handler;
    /**
     * Type pair of the latest packet framed by sendPacket or sendPacketPaged; sendPacketNew leaves
     * these two fields unchanged.
     */
    public int lastMainType;
    public int lastSubType;
    public QlMobileApp app;
    public MLZW8192 compressor;

    /** The connection whose [146,0] went out: one per connection, as in TradeQqNet. */
    private IOptTradeNetty keyedNetty;

    /**
     * Registers with EventBus only when the new request mode is on, so onEvent, the only place the
     * request queue is drained, gets timer events only in that mode.
     */
    public TradeGpNet(QlMobileApp app) {
        this.app = app;
        encryptKey = new byte[17];
        compressor = new MLZW8192();
        if(this.app.mConfigInfo.isNewRequest() && !EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Cancels the previous gp interval before starting a new one; the new one first fires 15 s
     * after the call and then every 15 s, each time posting a RequestCTPEvent with key
     * sticky_key_gp and types -1,-1 that comes back to onEvent.
     */
    private void startGpHeartbeat() {
        RxTimer.cancelGpIntervalTimerCTP();
        RxTimer.intervalGpCTP(15 * 1000, 15 * 1000, () -> EventBus.getDefault().post(new RequestCTPEvent(-1, -1, "sticky_key_gp")));
    }

    /**
     * 定时事件: 重启定时器并发送缓存队列中的下一个请求
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestCTPEvent event) {
        // Only events keyed sticky_key_gp are handled; any other RequestCTPEvent on the bus is
        // ignored here.
        if (event != null && TextUtils.equals(event.getKey(), "sticky_key_gp")) {
            L.i("RequestCTPEvent>>>股票:" + event.getMainType() + "," + event.getSubType() + ",QlMobileApp.mGpCacheBeanList:"
                    + QlMobileApp.mGpCacheBeanList.size());
            // Restarting on every event puts the next tick 15 s after this one, even when the
            // event was posted from elsewhere.
            startGpHeartbeat();
            // At most one request leaves per event: with three beans queued and ticks at t, t+15
            // and t+30 s, they are sent about 1 s after each tick, at t+1, t+16 and t+31 s.
            if (!QlMobileApp.mGpCacheBeanList.isEmpty()) {
                RxTimer.uncancellableTimer(1000L, () -> {
                    try {
                        // Waits up to 500 ms; null means the queue stayed empty for the whole
                        // wait, and nothing is sent for this event.
                        RequestCacheBean bean = QlMobileApp.mGpCacheBeanList.poll(500L, TimeUnit.MILLISECONDS);
                        if (bean == null) {
                            return;
                        }
                        // Sends through the instance held in app.mTradegpNet, not necessarily this
                        // one.
                        sendCachedRequest(app.mTradegpNet, bean);
                    } catch (InterruptedException e) {
                        L.e(e.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public void setHandler(Handler handler) {
        // Stored even when there is no connection yet; connect applies it to the connection it
        // creates.
        this.handler = handler;
        if(netty != null)
        netty.setHandler(handler);
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    /**
     * 连接交易网络
     *
     * @param ip 服务器地址
     */
    public void connect(List<String> ip) {
        // A new connection object also re-enables the handshake, since startTradeConnect compares
        // keyedNetty with netty.
        netty = NettyManager.getInstance().connectTradeGp(ip);
        if (netty != null && handler != null) netty.setHandler(handler);

    }

    /**
     * @desc 断开交易
     */
    public synchronized void disconnect() {
        // Closes the connection NettyManager tracks under 5, the same slot that isConnected and
        // disconnectTagged use.
        NettyManager.getInstance().closeConnect(5);
    }

    /**
     * @desc 判断交易服务器连接状态
     */
    public boolean isConnected() {
        return NettyManager.getInstance().isConnected(5);
    }

    /**
     * @desc 断开交易并记录连接状态
     */
    public synchronized void disconnectTagged() {
        // Same slot as disconnect, with the tag TradeGpNet passed to NettyManager along with it.
        NettyManager.getInstance().closeConnectState(5, "TradeGpNet");
    }

    public void release() {

    }

    /**
     * 股票握手
     *
     * @param TxdAccountID 交易账号
     */
    public int startTradeConnect(String TxdAccountID) {
        L.i("TradeGpNet", "开始股票交易连接[146,0]");
        // Skips the handshake when keyedNetty is already the current connection, giving one
        // handshake per connection object; before any connect both are null, so the call returns
        // at once. keyedNetty is set only while connected, so a call made while disconnected still
        // sends the handshake and leaves a later call free to send it again.
        if (keyedNetty == netty) return 0;
        if (isConnected()) keyedNetty = netty;
        // 1025 bytes: makeUserStr fills the first 1024, and the last is set to zero before the
        // buffer goes into field 21.
        byte[] userstr = new byte[1025];
        CDataEncrypt.makeUserStr(userstr, 1024);
        userstr[1024] = (byte) 0;
        MDBF request = new MDBF();
        request.setText(20, TxdAccountID);
        request.setBytes(21, userstr);
        // Order matters here. encryptKey holds the key derived from userstr before the handshake
        // goes out, as its answer is read under it on the connection's thread, which may be at
        // once; the handshake packet itself is sealed under the session key (sendPacket).
        System.arraycopy(CDataEncrypt.sessionKey, 0, encryptKey, 0, 16);
        encryptKey[16] = (byte) 0;
        CDataEncrypt.makeKey(userstr, 1024, encryptKey, 16);
        // Zeroed again after makeKey, so only the first 16 bytes carry key material.
        encryptKey[16] = (byte) 0;
        // 146,0 is never queued.
        receiveMdbf(146, 0, request);
        // Returns 0 whether the handshake was sent or skipped; the result of receiveMdbf is
        // dropped.
        return 0;
    }

    /**
     * 股票握手
     *
     * @param TxdAccountID 交易账号
     */
    public int startTradeConnectPaged(String TxdAccountID, int pagedId) {
        L.i("TradeGpNet", "开始股票交易连接[146,0]");
        // Same one-handshake-per-connection guard as startTradeConnect.
        if (keyedNetty == netty) return 0;
        if (isConnected()) keyedNetty = netty;
        byte[] userstr = new byte[1025];
        CDataEncrypt.makeUserStr(userstr, 1024);
        userstr[1024] = (byte) 0;
        MDBF request = new MDBF();
        request.setText(20, TxdAccountID);
        request.setBytes(21, userstr);
        // Same ordering as startTradeConnect: the derived key in place before the handshake,
        // which goes out under the session key.
        System.arraycopy(CDataEncrypt.sessionKey, 0, encryptKey, 0, 16);
        encryptKey[16] = (byte) 0;
        CDataEncrypt.makeKey(userstr, 1024, encryptKey, 16);
        encryptKey[16] = (byte) 0;
        // sendRequestPaged also sends 146,0 straight away, so the page id only changes the packet
        // header.
        sendRequestPaged(146, 0, request, pagedId);
        return 0;
    }


    @SuppressLint("CheckResult")
    @Override
    public int receive(byte[] content, int nStart, int nLen) {
        // Despite the name, this forwards the packed bytes to netty.receive. netty is read when
        // the Flowable runs, and a null connection reaches the error handler as a
        // NullPointerException, because RxJava 2 turns a null from fromCallable into an error. The
        // toast text depends on whether the stock login is done.
        Flowable.fromCallable(() -> netty)
                .subscribe(iOpt -> iOpt.receive(content, nStart, nLen), throwable -> {
                    L.e("TradeGpNet", throwable.getMessage());
                    if (app.isGpLogin) {
                        ToastUtils.showRxToast("网络异常,请退出登录重试!");
                    } else {
                        ToastUtils.showRxToast("网络异常,请重试!");
                    }
                });
        // Returns 0 even when writing failed; a failure shows up only as the toast.
        return 0;

    }

    /**
     * 打包手机交易协议请求(144,20/21 不加密)并发送
     */
    private int sendPacket(int mainType, int subType, MDBF request) {
        // The first 16 bytes are left free for the header that CMobileProt writes. The body is
        // serialized from offset 16 with 2032 bytes of room, and len is its length.
        byte[] buffer = new byte[2048];
        int len = request.serialize(0, 1, buffer, 16, buffer.length - 16);
        // Only 144,20 and 144,21 go out unencrypted. The handshake 146,0 is encrypted in place
        // with the session key, every other request with the current encryptKey.
        if (mainType == 144 && (subType == 20 || subType == 21)) {
            if (len >= 0) {
                len = CMobileProt.makePlainPackage(mainType, subType, 0, 0, NetRequestCode.nextRequestCode(), buffer, 0, len + 16, 1);
            }
        } else {
            if (len >= 0) {
                // Encrypts in place within the same 2032-byte region; len becomes the encrypted
                // length, and len + 16 then covers header and body together.
                len = CDataEncrypt.encrypt(buffer, 16, len, buffer, 16, buffer.length - 16, mainType == 146 && subType == 0 ? CDataEncrypt.sessionKey : encryptKey);
            }
            // The 0 after subType is the page field; sendPacketPaged passes its pageId there.
            len = CMobileProt.makePackage(mainType, subType, 0, 0, NetRequestCode.nextRequestCode(), buffer, 0, len + 16, 1);
            L.d("TradeGpNet", "AddRequest--->mRequestCode = " + NetRequestCode.mRequestCode);
        }
        // Recorded right after framing, before the bytes are handed on, so the values stand even
        // if writing fails.
        lastMainType = mainType;
        lastSubType = subType;
        return receive(buffer, 0, len);
    }

    /**
     * 打包带页面标识的手机交易协议请求并发送
     */
    private int sendPacketPaged(int mainType, int subType, MDBF request, int pageId) {
        byte[] buffer = new byte[2048];
        int len = request.serialize(0, 1, buffer, 16, buffer.length - 16);
        // Plain 144,20 and 144,21 packets get 0 in the page field, so pageId reaches only
        // encrypted packets.
        if (mainType == 144 && (subType == 20 || subType == 21)) {
            if (len >= 0) {
                len = CMobileProt.makePlainPackage(mainType, subType, 0, 0, NetRequestCode.nextRequestCode(), buffer, 0, len + 16, 1);
            }
        } else {
            if (len >= 0) {
                len = CDataEncrypt.encrypt(buffer, 16, len, buffer, 16, buffer.length - 16, mainType == 146 && subType == 0 ? CDataEncrypt.sessionKey : encryptKey);
            }
            len = CMobileProt.makePackage(mainType, subType, pageId, 0, NetRequestCode.nextRequestCode(), buffer, 0, len + 16, 1);
            L.d("TradeGpNet", "AddRequest--->mRequestCode = " + NetRequestCode.mRequestCode);
        }
        lastMainType = mainType;
        lastSubType = subType;
        return receive(buffer, 0, len);
    }

    /**
     * 打包通用协议请求(144,20/21 不加密)并发送
     */
    private int sendPacketNew(int mainType, int subType, MDBFNew request) {
        byte[] buffer = new byte[2048];
        // MDBFNew bodies are packed with all their fields, from index 0 up to getFieldCount.
        int len = request.packTo(0, request.getFieldCount(), buffer, 16, buffer.length - 16);
        if (mainType == 144 && (subType == 20 || subType == 21)) {
            if (len >= 0) {
                len = CMobileProt.makePlainPackage(mainType, subType, 0, 0, NetRequestCode.nextRequestCode(), buffer, 0, len + 16, 1);
            }
        } else {
            if (len >= 0) {
                // There is no session-key case here: every encrypted general-protocol body is
                // sealed with encryptKey.
                len = CDataEncrypt.encrypt(buffer, 16, len, buffer, 16, buffer.length - 16, encryptKey);
            }
            // Framed by makeNewPackage, where the MDBF path uses makePackage.
            len = CMobileProt.makeNewPackage(mainType, subType, 0, 0, NetRequestCode.nextRequestCode(), buffer, 0, len + 16, 1);
            L.d("TradeGpNet", "AddRequestNew--->mRequestCode = " + NetRequestCode.mRequestCode);
        }
        return receive(buffer, 0, len);
    }

    /**
     * @desc 请求队列启用且队列非空时加入缓存队列, 否则直接发送
     */
    @Override
    public int receiveMdbf(int mainType, int subType, MDBF request) {
        // With the new request mode off there is no queue, and every request goes out at once.
        if (!QlMobileApp.getInstance().mConfigInfo.isNewRequest()) {
            return sendPacket(mainType, subType, request);
        }
        // Handshake 146,0 and login 146,1 always skip the queue, so they never wait behind queued
        // requests.
        if (mainType == 146 && (subType == 0 || subType == 1)) {
            return sendPacket(mainType, subType, request);
        } else {
            // An empty queue means nothing is waiting, so sending now keeps the order. A non-empty
            // queue means this request must go in behind the others, or it would overtake them.
            if (QlMobileApp.mGpCacheBeanList.isEmpty()) return sendPacket(mainType, subType, request);
            L.i("TradeGpNet", "股票手机交易协议[" + mainType + "," + subType + "],添加进请求队列");
        }
        try {
            // An interrupt while enqueueing is logged and the request is lost; the caller still
            // gets 0.
            QlMobileApp.mGpCacheBeanList.put(new RequestCacheBean(mainType, subType, request));
        } catch (InterruptedException e) {
            L.e(e.getMessage());
        }
        // Here 0 means queued, not sent; the request goes out only on a later timer event.
        return 0;
    }

    /**
     * @desc 带页面标识: 请求队列启用且队列非空时加入缓存队列, 否则直接发送
     */
    public int sendRequestPaged(int mainType, int subType, MDBF request, int pageId) {
        if (!QlMobileApp.getInstance().mConfigInfo.isNewRequest()) {
            return sendPacketPaged(mainType, subType, request, pageId);
        }
        // Same rules as receiveMdbf. The pageId travels in the RequestCacheBean so that
        // sendCachedRequest can choose sendPacketPaged later.
        if (mainType == 146 && (subType == 0 || subType == 1)) {
            return sendPacketPaged(mainType, subType, request, pageId);
        } else {
            if (QlMobileApp.mGpCacheBeanList.isEmpty()) return sendPacketPaged(mainType, subType, request, pageId);
            L.i("TradeGpNet", "股票手机交易协议[" + mainType + "," + subType + "],添加进请求队列,pageId:" + pageId);
        }
        try {
            QlMobileApp.mGpCacheBeanList.put(new RequestCacheBean(mainType, subType, request, pageId));
        } catch (InterruptedException e) {
            L.e(e.getMessage());
        }
        return 0;
    }

    /**
     * @desc 通用协议: 请求队列启用且队列非空时加入缓存队列, 否则直接发送
     */
    @Override
    public int receiveMdbfNew(int mainType, int subType, MDBFNew request) {
        if (!QlMobileApp.getInstance().mConfigInfo.isNewRequest()) {
            return sendPacketNew(mainType, subType, request);
        }
        // Only 3,0, which sendCancelOrder uses, skips the queue in this format.
        if (mainType == 3 && subType == 0) {
            return sendPacketNew(mainType, subType, request);
        } else {
            if (QlMobileApp.mGpCacheBeanList.isEmpty()) return sendPacketNew(mainType, subType, request);
            L.i("TradeGpNet", "股票通用协议[" + mainType + "," + subType + "],添加进请求队列");
        }
        try {
            // The true flag marks the bean as MDBFNew format, which sendCachedRequest reads back
            // through isNewRequest.
            QlMobileApp.mGpCacheBeanList.put(new RequestCacheBean(mainType, subType, true, request));
        } catch (InterruptedException e) {
            L.e(e.getMessage());
        }
        return 0;
    }

    /**
     * 发送缓存队列中的请求
     */
    private void sendCachedRequest(TradeGpNet net, RequestCacheBean bean) {
        // A bean taken from the queue while the connection is down is neither sent nor put back.
        if (net != null && net.isConnected()) {
            try {
                L.i("TradeGpNet", "股票协议[" + bean.getMainType() + "," + bean.getSubType() + "]发起请求");
                if (bean.isNewRequest()) {
                    if (bean.getPageId() == -1) {
                        net.sendPacketNew(bean.getMainType(), bean.getSubType(), bean.getMDBFNew());
                    } else {
                        net.sendPacketNew(bean.getMainType(), bean.getSubType(), bean.getMDBFNew());
                    }
                } else if (bean.getPageId() == -1) {
                    net.sendPacket(bean.getMainType(), bean.getSubType(), bean.getMDBF());
                } else {
                    net.sendPacketPaged(bean.getMainType(), bean.getSubType(), bean.getMDBF(), bean.getPageId());
                }
            } catch (Exception e) {
                // Any exception while packing or sending is logged and not rethrown.
                L.e(e.getMessage());
            }
        }
    }

    /**
     * 登录
     */
    public int login(TradeLoginBean bean) {
        // The local IP is read from the current connection and written into the caller's bean
        // before the body is built; login 146,1 never waits in the queue.
        bean.ip = TradeUtil.getLocalIp(netty);
        return receiveMdbf(146, 1, MakeMdbfPackage.buildTradeLoginRequest(bean));
    }

    public int loginPaged(TradeLoginBean bean, int pagedId) {
        bean.ip = TradeUtil.getLocalIp(netty);
        return sendRequestPaged(146, 1, MakeMdbfPackage.buildTradeLoginRequest(bean), pagedId);
    }

    /**
     * @desc 查询交易系统通用
     */
    public int queryTrade(TradeBaseBean bean) {
        // Same body builder as queryTradeBase, which uses subtype 1.
        return receiveMdbfNew(18, 0, MakeMdbfPackage.buildBaseNewRequest(bean));
    }

    /**
     * 服务密匙A
     */
    public int querySdx(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 4, MakeMdbfPackage.buildSdxMutualRequest(sdxInfo));

    }

    /**
     * 服务密匙C
     */
    public int querySdxSummary(SdxInfo sdxInfo) {
        // querySdxBasic sends the identical request 1,34 with the same builder.
        return receiveMdbfNew(1, 34, MakeMdbfPackage.buildSdxRequest(sdxInfo));

    }

    /**
     * 服务密匙D资金流水
     */
    public int querySdxFlow(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 36, MakeMdbfPackage.buildSdxBasicRequest(sdxInfo));

    }

    /**
     * 服务密匙D
     */
    public int querySdxOther(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 37, MakeMdbfPackage.buildSdxBasicRequest(sdxInfo));

    }

    /**
     * 服务密匙B
     */
    public int querySdxInfo(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 6, MakeMdbfPackage.buildSdxRequest(sdxInfo));

    }

    /**
     * 服务密匙
     */
    public int querySdxDetail(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 39, MakeMdbfPackage.buildSdxBasicRequest(sdxInfo));

    }

    /**
     * 服务密匙基本信息
     */
    public int querySdxBasic(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 34, MakeMdbfPackage.buildSdxRequest(sdxInfo));

    }

    /**
     * 银行银证业务查询(头)
     */
    public void queryBankInfo(BankDataInfo bankDataInfo) {
        // The result of receiveMdbf is dropped, so callers cannot tell whether the request was
        // sent or queued.
        receiveMdbf(146,
                40,
                MakeMdbfPackage.buildBankTransferRequest(bankDataInfo));

    }

    /**
     * 银行转账流水查询(头)
     */
    public void queryBankDetail(BankDataInfo bankDataInfo) {
        receiveMdbf(146,
                41,
                MakeMdbfPackage.buildBankQueryRequest(bankDataInfo));

    }

    /**
     * 银行银证转账查询(头)
     */
    public void queryBankBalance(BankDataInfo bankDataInfo) {
        receiveMdbf(146,
                43,
                MakeMdbfPackage.buildBankEmptyRequest(bankDataInfo));

    }

    /**
     * 银行转账(头)
     */
    public void queryBankTransfer(BankDataInfo bankDataInfo) {
        receiveMdbf(146,
                44,
                MakeMdbfPackage.buildBankBindRequest(bankDataInfo));

    }

    /**
     * 验证码(头)
     */
    public void requestVerify(String ZJZH, int authType) {
        // Field 20 carries the account for every auth type. Only type 34 adds fields 21, 22, 25
        // and 26 and uses main type 150; type 52 uses 146,70, and any other value falls back to
        // 146,253.
        MDBF mdbf = new MDBF();
        mdbf.setText(20, ZJZH);//交易账号
        if (authType == 34) {
            mdbf.setText(25, "def");
            mdbf.setText(22, "5");
            mdbf.setText(21, "xxx[%s]xx");
            mdbf.setText(26, "QLSJ");
            receiveMdbf(150, 121, mdbf);
        } else if (authType == 52) {
            receiveMdbf(146, 70, mdbf);
        } else {
            receiveMdbf(146, 253, mdbf);
        }

    }

    /**
     * 验证码
     */
    public void sendAuthCode(AuthCodeInfo info, int authType) {
        MDBF mdbf = new MDBF();
        mdbf.setText(20, info.phone);
        mdbf.setText(21, info.authCode);//(sms)验证码
        L.i("phone:"+info.phone);
        // Only types 34 and 52 send anything; for any other authType the body is built and the
        // method returns without a request.
        if (authType == 34) {
            mdbf.setText(25, "def");
            mdbf.setText(24, "60");
            receiveMdbf(150, 122, mdbf);
        } else if (authType == 52) {
            // Type 52 also carries the code id returned by the earlier code request.
            mdbf.setText(22, info.authCodeID);//(sms)获取验证码返回的序号
            receiveMdbf(146, 71, mdbf);
        }
    }

    public void sendOrderPaged(OrderBean bean, int orderType, String holderCode,int pagedId) {
        // When StockUtils.isbjsGp accepts the market, it is replaced in the caller's bean by
        // StockUtils.getBjsTradeMarket() before the body is built, so the builder reads the
        // replaced code.
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        sendRequestPaged(146, 26, MakeMdbfPackage.buildOrderWithZqType(bean, orderType, holderCode),pagedId);
    }

    /**
     * 委托报单(头)
     */
    public void sendEntrustOrder(OrderBean bean, int orderType, String holderCode) {
        // Same market rewrite as sendOrderPaged, applied before buildOrderWithMarket reads the
        // bean.
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        receiveMdbf(146, 27, MakeMdbfPackage.buildOrderWithMarket(bean, orderType, holderCode));
    }

    /**
     * 委托报单(头)
     */
    public void sendBuyOrder(OrderBean bean, int orderType, String holderCode) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        // General-protocol order 6,2 follows the queue rules, unlike the 3,0 cancel.
        receiveMdbfNew(6, 2, MakeMdbfPackage.buildOrderNewWithStock(bean, orderType, holderCode));
    }

    /**
     * 委托报单(头)
     */
    public void sendOrderSimple(OrderBean bean, int orderType, String holderCode) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        receiveMdbf(146, 26, MakeMdbfPackage.buildOrderWithZqType(bean, orderType, holderCode));
    }

    /**
     * 委托报单(头)
     */
    public int sendOrderDefault(OrderBean bean) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        return receiveMdbf(146, 28, MakeMdbfPackage.buildTransferRequest(bean));
    }

    /**
     * 撤单(头)
     */
    public void sendCancelOrder(OrderBean bean, int orderType, String holderCode) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        // 3,0 is the one MDBFNew request that always skips the queue, so a cancel is never held
        // behind waiting requests.
        receiveMdbfNew(3, 0, MakeMdbfPackage.buildAccountOrderRequest(bean, orderType, holderCode));
    }

    /**
     * 注销(头) 退出(头)
     */
    public void requestLogout(String accountId) {
        MDBF mdbf = new MDBF();
        mdbf.setText(20, accountId);
        receiveMdbf(146, 72, mdbf);
    }

    /**
     * 修改密码(头)
     */
    public int changePassword(ModfiyPwdBean bean) {
        return receiveMdbf(146, 25, MakeMdbfPackage.buildModifyPwdRequest(bean));
    }

    /**
     * 代码查询
     */
    public void sendStockBase(StockBaseBean bean, int signType) {
        receiveMdbf(146, 2, MakeMdbfPackage.buildStockBaseRequest(bean, signType));
    }

    /**
     * 持仓查询, 子类型由调用方指定
     */
    public void sendStockPosition(StockPosition position, int subType) {
        // Main type is fixed at 146 and the caller picks the subtype; the queue rules then apply
        // to that pair.
        receiveMdbf(146, subType, MakeMdbfPackage.buildStockPositionRequest(position));
    }

    /**
     * 查询资金股份
     */
    public int queryTradeBase(TradeBaseBean bean) {
        // Same body as queryTrade, with subtype 1.
        return receiveMdbfNew(18, 1, MakeMdbfPackage.buildBaseNewRequest(bean));
    }

    /**
     * 托管股票持仓查询
     */
    public int sendPosition(StockPos bean) {
        // Same market rewrite as the order methods, done before buildStockPosRequest reads the
        // bean.
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        return receiveMdbf(146, 10, MakeMdbfPackage.buildStockPosRequest(bean));
    }

    /**
     * 托管股票持仓查询
     */
    public int sendPositionPaged(StockPos bean,int pagedId) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        return sendRequestPaged(146, 10, MakeMdbfPackage.buildStockPosRequest(bean), pagedId);
    }

    /**
     * 发送设置预警
     */
    public int sendWarning(WarnBean bean) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        // Built inline from fields 1, 2, 7, 8 and 14 after the market rewrite, rather than through
        // a MakeMdbfPackage builder.
        MDBF mdbf = new MDBF();
        mdbf.setText(1, bean.zjzh);
        mdbf.setText(2, bean.Pwd);
        mdbf.setText(7, bean.market);
        mdbf.setText(8, bean.zqdm);
        mdbf.setText(14, bean.mmlb);
        return receiveMdbf(146, 19, mdbf);
    }
}
