/*
 * Builds and sends option-trading requests over NettyManager connection slot 4, handing each
 * finished packet to the wrapped netty through receive. Request methods fill an MDBF or MDBFNew
 * field set, and receiveMdbf, receiveMdbfNew or sendRequestPaged either pack it at once or, when
 * the config's isNewRequest() is true, put it on the app-wide QlMobileApp.mQqCacheBeanList queue.
 * Two paths drain that queue one request at a time: KeepActiveThread, with at least 150 ms between
 * its sends, and the 15-second RequestCTPEvent timer handled in onEvent. Both call
 * dispatchCachedRequest, which reuses the same packers. The packers serialize behind 16 bytes of
 * header room, encrypt unless the type is [144,20] or [144,21], and frame the result.
 * startConnection has to run on each new connection, because it derives the encryptKey that later
 * encrypted packets use.
 */
package com.sellalia.common.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.RequestCTPEvent;
import com.sellalia.common.bean.AuthCodeInfo;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.AutoRightQueryBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PermissionOpenBean;
import com.sellalia.common.bean.PermissionQueryBean;
import com.sellalia.common.bean.QuEnableLockAmountBean;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.bean.QuotaBean;
import com.sellalia.common.bean.RequestCacheBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZuheXingQuanBean;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the same IOptTradeNetty interface as the netty it wraps, so every packet built here
 * leaves through receive, which forwards it to that netty.
 */
public final class TradeQqNet implements IOptTradeNetty {

    private final QlMobileApp app;

    /**
     * Null until createNetty runs. receive reads it at send time, so a packet built before then
     * ends up in receive's error handler.
     */
    public IOptTradeNetty netty;

    /**
     * Session key: 16 key bytes plus a trailing zero at index 16. startConnection loads sessionKey
     * here, then overwrites it with a key derived from the random bytes it sent.
     */
    public byte[] encryptKey;

    public MLZW8192 cipherBuffer;


    /**
     * Main and sub type of the most recent packet built by the MDBF packers; the MDBFNew packers
     * leave both fields as they are.
     */
    public int lastMainType = 0;

    public int lastSubType = 0;

    /**
     * The connection whose [146,0] went out. Its connect event (LiveEventBusUtils.handleConnected)
     * starts one, and so does a login screen that finds the new connection up already; a second
     * would replace the key under the first one's answer and draw a second login. An exchange asked
     * for while no connection is up sends nothing and holds none back.
     */
    private IOptTradeNetty keyedNetty;

    /**
     * Static, so all TradeQqNet instances share one drain thread. restartKeepAlive replaces it,
     * and stopKeepAlive only lowers its flag.
     */
    public static KeepActiveThread keepActiveThread;

    /**
     * encryptKey holds 17 zero bytes until startConnection fills it.
     */
    public TradeQqNet(QlMobileApp app) {
        this.app = app;
        encryptKey = new byte[17];
        cipherBuffer = new MLZW8192();
        this.app.mConfigInfo.isNewRequest();
    }

    @Override
    public void setHandler(Handler handler) {
        // Passed on to netty only once createNetty has set it.
        this.handler = handler;
        // Reads netty into a local so that the null check and the call use the same object even if
        // createNetty replaces the field meanwhile.
        IOptTradeNetty netty = this.netty;
        if (netty != null) {
            netty.setHandler(handler);
        }
    }

    private Handler handler;

    @Override
    public Handler getHandler() {
        return handler;
    }

    @SuppressLint("CheckResult")
    @Override
    public int receive(byte[] packet, int index, int count) {
        // Runs synchronously on the caller's thread, because no scheduler is given. In RxJava 2 a
        // null netty makes fromCallable signal a NullPointerException, and an exception thrown by
        // netty.receive also reaches the error consumer. Either way the failure is logged and
        // shown as a toast instead of being thrown, and the toast wording depends on
        // app.isTradeLogin.
        Flowable.fromCallable(new Callable<IOptTradeNetty>() {
            @Override
            public IOptTradeNetty call() throws Exception {
                return netty;
            }
        })
                .subscribe(new Consumer<IOptTradeNetty>() {
                    @Override
                    public void accept(IOptTradeNetty iCTPTradeNetty) throws Exception {
                        iCTPTradeNetty.receive(packet, index, count);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.i("TradeQqNet", "期权请求发生异常："+throwable.getMessage());
                        if (app.isTradeLogin) {
                            ToastUtils.showRxToast("网络异常,请退出登录重试!");
                        } else {
                            ToastUtils.showRxToast("网络异常,请重试!");
                        }
                    }
                });
        // Always 0, whatever netty.receive returns, so every sender in this class that returns a
        // value returns 0.
        return 0;
    }

    @SuppressLint("CheckResult")
    @Override
    public int receiveMdbf(int requestType, int subtype, MDBF mdbf) {
        // A request made while slot 4 is down is dropped here, neither sent nor queued.
        if (!isConnected())
            return 0;
        boolean isNewRequest = QlMobileApp.getInstance().mConfigInfo.isNewRequest();
        // With queue mode off, every request is packed and sent on the caller's thread.
        if (!isNewRequest) {
            return packAndSend(requestType, subtype, mdbf);
        }
        // 注册账户[146,0]、登录[146,1]、下单[146,213]直接发送，其余请求添加进请求队列
        if (requestType == 146 && (subtype == 0 || subtype == 1 || subtype == 213)) {
            return packAndSend(requestType, subtype, mdbf);
        }
        L.i("TradeQqNet", "期权手机交易协议 [" + requestType + "," + subtype + "],添加进请求队列");
        try {
            // put waits for room if the queue is bounded. An interrupt while waiting drops the
            // request after logging it.
            QlMobileApp.mQqCacheBeanList.put(new RequestCacheBean(requestType, subtype, mdbf));
            L.i("TradeQqNet", "期权手机交易协议 [" + requestType + "," + subtype + "],QlMobileApp.mCacheBeanList:" + QlMobileApp.mQqCacheBeanList.size());
        } catch (InterruptedException e) {
            L.e(e.getMessage());
        }
        return 0;
    }

    @SuppressLint("CheckResult")
    @Override
    public int receiveMdbfNew(int requestType, int subtype, MDBFNew mdbfnew) {
        if (!isConnected())
            return 0;
        boolean isNewRequest = QlMobileApp.getInstance().mConfigInfo.isNewRequest();
        if (!isNewRequest) {
            return packAndSend(requestType, subtype, mdbfnew);
        }
        // [16,3]直接发送，其余请求添加进请求队列
        if (requestType == 16 && subtype == 3) {
            return packAndSend(requestType, subtype, mdbfnew);
        }
        L.i("TradeQqNet", "期权通用协议 [" + requestType + "," + subtype + "],添加进请求队列");
        try {
            // The isNewRequest argument is always true here, since the false case returned above.
            // dispatchCachedRequest reads it back to choose the MDBFNew packers over the MDBF
            // ones.
            QlMobileApp.mQqCacheBeanList.put(new RequestCacheBean(requestType, subtype, isNewRequest, mdbfnew));
            L.i("TradeQqNet", "期权通用协议 [" + requestType + "," + subtype + "],QlMobileApp.mCacheBeanList:" + QlMobileApp.mQqCacheBeanList.size());
        } catch (InterruptedException e) {
            L.e(e.getMessage());
        }
        return 0;
    }

    /**
     * 分页
     */
    @SuppressLint("CheckResult")
    public int sendRequestPaged(int requestType, int subtype, MDBF mdbf, int pageId) {
        // Routes like receiveMdbf, but carries the page id, either straight to the paged packer or
        // inside the queued bean.
        if (!isConnected())
            return 0;
        boolean isNewRequest = QlMobileApp.getInstance().mConfigInfo.isNewRequest();
        if (!isNewRequest) {
            return packAndSend(requestType, subtype, mdbf, pageId);
        }
        // 注册账户[146,0]、登录[146,1]、下单[146,213]直接发送，其余请求添加进请求队列
        if (requestType == 146 && (subtype == 0 || subtype == 1 || subtype == 213)) {
            return packAndSend(requestType, subtype, mdbf, pageId);
        }
        L.i("TradeQqNet", "期权手机交易协议 [" + requestType + "," + subtype + "],添加进请求队列,pageId: " + pageId);
        try {
            QlMobileApp.mQqCacheBeanList.put(new RequestCacheBean(requestType, subtype, mdbf, pageId));
        } catch (InterruptedException e) {
            L.e(e.getMessage());
        }
        return 0;
    }

    /**
     * MDBFNew counterpart of the paged sender: only [16,3] skips the queue, and the queued bean
     * keeps both the MDBFNew flag and the page id.
     */
    @SuppressLint("CheckResult")
    public int sendRequestPaged(int requestType, int subtype, MDBFNew mdbfnew, int pageId) {
        if (!isConnected())
            return 0;
        boolean isNewRequest = QlMobileApp.getInstance().mConfigInfo.isNewRequest();
        if (!isNewRequest) {
            return packAndSend(requestType, subtype, mdbfnew, pageId);
        }
        // [16,3]直接发送，其余请求添加进请求队列
        if (requestType == 16 && subtype == 3) {
            return packAndSend(requestType, subtype, mdbfnew, pageId);
        }
        L.i("TradeQqNet", "期权通用协议 [" + requestType + "," + subtype + "],添加进请求队列");
        try {
            QlMobileApp.mQqCacheBeanList.put(new RequestCacheBean(requestType, subtype, isNewRequest, mdbfnew, pageId));
        } catch (InterruptedException e) {
            L.e(e.getMessage());
        }
        return 0;
    }

    /**
     * Counts calls to requestMaxAmountPaged, including the ones made through
     * sendMaxAmountQueryPaged. The non-paged sendMaxAmountQuery increments no counter.
     */
    int tradeAmountRequestCount = 0;

    public int sendMaxAmountQuery(QuMaxAmount quMaxAmount) {
        return receiveMdbf(146, 212, MakeMdbfPackage.buildMaxAmountRequest(quMaxAmount));
    }

    /**
     * Counts sendMaxAmountQueryPaged calls only. That method goes on to requestMaxAmountPaged, so
     * two paged calls leave both counters at 2.
     */
    int tradeAmountPagedRequestCount = 0;

    public int sendMaxAmountQueryPaged(QuMaxAmount quMaxAmount, int pageId) {
        tradeAmountPagedRequestCount++;
        L.i("TradeQqNet", "Request_146_212_2: " + tradeAmountPagedRequestCount);
        return requestMaxAmountPaged(quMaxAmount, pageId);
    }

    /**
     * Sends [146,73] with an empty field set.
     */
    public int sendQuery73() {
        return receiveMdbf(146, 73, new MDBF());
    }

    public int sendSdxQuery6(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 6, MakeMdbfPackage.buildSdxRequest(sdxInfo));
    }

    public int sendSdxQuery34(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 34, MakeMdbfPackage.buildSdxRequest(sdxInfo));
    }

    public int sendSdxQuery36(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 36, MakeMdbfPackage.buildSdxBasicRequest(sdxInfo));
    }

    public int sendSdxQuery37(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 37, MakeMdbfPackage.buildSdxBasicRequest(sdxInfo));
    }

    public int sendSdxQuery39(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 39, MakeMdbfPackage.buildSdxBasicRequest(sdxInfo));
    }

    public int sendSdxQuery4(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 4, MakeMdbfPackage.buildSdxMutualRequest(sdxInfo));
    }

    /**
     * Builds and sends exactly the same [1,34] request as sendSdxQuery34.
     */
    public int sendSdxQueryAlt34(SdxInfo sdxInfo) {
        return receiveMdbfNew(1, 34, MakeMdbfPackage.buildSdxRequest(sdxInfo));
    }

    public int sendModifyPassword(ModfiyPwdBean modfiyPwdBean) {
        return receiveMdbf(146, 25, MakeMdbfPackage.buildModifyPwdRequest(modfiyPwdBean));
    }

    public int sendTradeBaseQuery(TradeBaseBean tradeBaseBean) {
        return receiveMdbfNew(18, 0, MakeMdbfPackage.buildBaseNewRequest(tradeBaseBean));
    }

    /**
     * Same builder as sendTradeBaseQuery, but sent as subtype 1 with no return value.
     */
    public void sendTradeBase1(TradeBaseBean bean) {
        receiveMdbfNew(18, 1, MakeMdbfPackage.buildBaseNewRequest(bean));
    }

    /**
     * Carries only fields 148, 2 and 200, the same set that sendTradeBaseWithBz15 sends as
     * [16,15].
     */
    public void sendTradeBase50(TradeBaseBean bean) {
        MDBFNew mdbfnew = new MDBFNew();
        mdbfnew.setString(148, bean.zjzh);
        mdbfnew.setString(2, bean.tradePwd);
        mdbfnew.setString(200, bean.bz);
        receiveMdbfNew(16, 50, mdbfnew);
    }

    /**
     * type picks the request: 34 sends [150,121] with four extra fixed text fields, 52 sends
     * [146,70], and any other value sends [146,253]. The account in field 20 is set in all three
     * cases.
     */
    public void sendQuery72Typed(String zjzh, int type) {
        MDBF mdbf = new MDBF();
        mdbf.setText(20, zjzh);
        if (type == 34) {
            mdbf.setText(25, "def");
            mdbf.setText(22, "5");
            mdbf.setText(21, "xxx[%s]xx");
            mdbf.setText(26, "QLSJ");
            receiveMdbf(150, 121, mdbf);
        }else if (type == 52){
            receiveMdbf(146, 70, mdbf);
        } else {
            receiveMdbf(146, 253, mdbf);
        }
    }

    public void sendAccountQuery217(TradeBaseBean bean) {
        receiveMdbf(146, 217, MakeMdbfPackage.buildBaseRequest(bean));
    }

    public void sendAccountQuery226(TradeBaseBean bean) {
        receiveMdbf(146, 226, MakeMdbfPackage.buildBaseRequest(bean));
    }

    public void sendAccountQuery245(TradeBaseBean bean) {
        receiveMdbf(146, 245, MakeMdbfPackage.buildBaseRequest(bean));
    }

    public void sendTradePosition218(TradePosition tradePosition) {
        receiveMdbf(146, 218, MakeMdbfPackage.buildPositionRequest(tradePosition));
    }

    public void sendBankData44(BankDataInfo bankDataInfo) {
        receiveMdbf(146, 44, MakeMdbfPackage.buildBankEmptyRequest(bankDataInfo));
    }

    public void sendBankDataOpen(BankDataInfo bankDataInfo) {
        receiveMdbf(146, 40, MakeMdbfPackage.buildBankBindRequest(bankDataInfo));
    }

    public void sendBankData43(BankDataInfo bankDataInfo) {
        receiveMdbf(146, 43, MakeMdbfPackage.buildBankTransferRequest(bankDataInfo));
    }

    public void sendQuota84(QuotaBean quotaBean) {
        // The application carries its amount (2123), which buildQuotaQuery adds to the basic fields.
        receiveMdbfNew(16, 84, MakeMdbfPackage.buildQuotaQuery(quotaBean));
    }

    public void sendQuota6(QuotaBean quotaBean) {
        // Same builder as sendQuota84, sent as [18,6].
        receiveMdbfNew(18, 6, MakeMdbfPackage.buildQuotaQuery(quotaBean));
    }

    /**
     * Every sender checks this slot first and gives up when it reports down.
     */
    public boolean isConnected() {
        return NettyManager.getInstance().isConnected(4);
    }

    public void startKeepAlive() {
        // Starts the drain thread only in queue mode. In the other mode the senders never queue
        // anything. Any running thread is stopped and replaced.
        boolean isNewRequest = QlMobileApp.getInstance().mConfigInfo.isNewRequest();
        //是否使用中台
        if (isNewRequest) {
            restartKeepAlive();
        }
    }

    public void stopKeepAlive() {
        // Only clears the running flag. The thread leaves its loop after its current sleep or its
        // poll of up to 500 ms, so it can still dispatch a request it has already polled.
        KeepActiveThread thread = keepActiveThread;
        if (thread != null) {
            thread.setRunning(false);
        }
    }

    private void restartKeepAlive() {
        KeepActiveThread thread = keepActiveThread;
        if (thread != null) {
            thread.setRunning(false);
        }
        // The old thread may still finish its current pass while the new one starts, so for a
        // moment both can take from the queue.
        keepActiveThread = new KeepActiveThread(this);
        keepActiveThread.start();
    }

    /**
     * 开启定时任务
     */
    private void startQqTimer() {
        // Cancelling first keeps a single interval alive. After a first wait of 15 s it posts a
        // RequestCTPEvent keyed sticky_key_qq every 15 s. onEvent calls back here on each such
        // event, so each handled event restarts the countdown.
        RxTimer.cancelQqIntervalTimerCTP();
        RxTimer.intervalQqCTP(15 * 1000L, 15 * 1000L,
                () -> EventBus.getDefault().post(new RequestCTPEvent(-1, -1, "sticky_key_qq")));
    }

    /**
     * 处理缓存的请求数据
     */
    private void dispatchCachedRequest(TradeQqNet ctpTradeNet, RequestCacheBean requestCacheBean) {
        // The request has already been taken off the queue, so if the link has dropped it is lost
        // here rather than put back.
        if (ctpTradeNet == null || !ctpTradeNet.isConnected()) {
            return;
        }
        try {
            L.i("TradeQqNet", "期权协议[" + requestCacheBean.getMainType() + "," + requestCacheBean.getSubType() + "]发起请求");
            // The bean's isNewRequest flag marks an MDBFNew payload; only receiveMdbfNew and the
            // MDBFNew sendRequestPaged pass it. A page id of -1 selects the packers that write 0
            // in the page slot.
            if (requestCacheBean.isNewRequest()) {
                if (requestCacheBean.getPageId() == -1) {
                    ctpTradeNet.packAndSend(requestCacheBean.getMainType(), requestCacheBean.getSubType(), requestCacheBean.getMDBFNew());
                } else {
                    ctpTradeNet.packAndSend(requestCacheBean.getMainType(), requestCacheBean.getSubType(), requestCacheBean.getMDBFNew(), requestCacheBean.getPageId());
                }
            } else {
                if (requestCacheBean.getPageId() == -1)
                    ctpTradeNet.packAndSend(requestCacheBean.getMainType(), requestCacheBean.getSubType(), requestCacheBean.getMDBF());
                else
                    ctpTradeNet.packAndSend(requestCacheBean.getMainType(), requestCacheBean.getSubType(), requestCacheBean.getMDBF(), requestCacheBean.getPageId());
            }
        } catch (Exception e) {
            // Any packing or sending exception is only logged, so a loop that calls this keeps
            // running.
            L.e(e.getMessage());
        }
    }

    /**
     * 接收CTP定时任务设置的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestCTPEvent event) {
        // Events with any other key are ignored, so other posters of RequestCTPEvent on the
        // default bus do not touch this queue.
        if (event == null || !TextUtils.equals(event.getKey(), "sticky_key_qq")) {
            return;
        }
        L.i("RequestCTPEvent>>>期权:" + event.getMainType() + "," + event.getSubType() + ",QlMobileApp.mQqCacheBeanList:" + QlMobileApp.mQqCacheBeanList.size());
        // Rescheduling comes before the queue check, so the 15 s cycle keeps going even when the
        // queue is empty.
        startQqTimer();

        if (!QlMobileApp.mQqCacheBeanList.isEmpty()) {
            // Dispatches at most one queued request per event, 1 s later, waiting up to 500 ms for
            // one. It goes through app.mTradeqqNet, whose connection check applies. This path and
            // KeepActiveThread take from the same queue, so the 150 ms spacing holds only between
            // the thread's own sends.
            RxTimer.uncancellableTimer(1000L, () -> {
                try {
                    final RequestCacheBean requestCacheBean = QlMobileApp.mQqCacheBeanList.poll(500, TimeUnit.MILLISECONDS);
                    if (requestCacheBean == null) {
                        return;
                    }
                    dispatchCachedRequest(app.mTradeqqNet, requestCacheBean);
                } catch (InterruptedException e) {
                    L.e(e.getMessage());
                }
            });
        }
    }

    /**
     * 线程处理获取缓存数据
     */
    class KeepActiveThread extends Thread {

        /**
         * The instance whose connection is checked and through which requests go out;
         * restartKeepAlive passes the enclosing object.
         */
        private final TradeQqNet tradeNet;
        /**
         * volatile, so a setRunning call from another thread is seen by the loop without locking.
         */
        private volatile boolean running = true;

        public KeepActiveThread(TradeQqNet tradeNet) {
            this.tradeNet = tradeNet;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // Starting the clock here means the first dispatch comes at least 150 ms after the
            // thread starts.
            long lasttime = System.currentTimeMillis();
            while (running) {
                try {
                    // 两次请求之间至少间隔150毫秒
                    if (System.currentTimeMillis() - lasttime < 150) {
                        Thread.sleep(50);
                        continue;
                    }

                    // While disconnected the queue is left alone, so requests wait instead of
                    // being dropped by dispatchCachedRequest.
                    if (!tradeNet.isConnected()) {
                        Thread.sleep(50);
                        continue;
                    }

                    L.i("TradeQqNet", "QlMobileApp.mCacheBeanList:" + QlMobileApp.mQqCacheBeanList.size() + ",Thread.currentThread().getId():" + Thread.currentThread().getId());
                    //获取缓存
                    final RequestCacheBean requestCacheBean = QlMobileApp.mQqCacheBeanList.poll(500, TimeUnit.MILLISECONDS);
                    if (requestCacheBean == null) {
                        Thread.sleep(50);
                        continue;
                    }
                    // lasttime is reset only when a request was taken, so idle passes do not delay
                    // the next real dispatch.
                    lasttime = System.currentTimeMillis();
                    TradeQqNet.this.dispatchCachedRequest(tradeNet, requestCacheBean);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }
    }


    private int packAndSend(int main_type, int sub_type, MDBF content) {
        // The first 16 bytes of the 2048-byte buffer stay free for the header that the framing
        // call writes at offset 0, which leaves the payload at most 2032 bytes.
        int reqBufferLength = 16;
        byte[] sendBuffer = new byte[2048];

        // serialize writes the fields from offset 16 and returns the payload length. The steps
        // below encrypt or build a plain frame only for a non-negative result.
        int sum = content.serialize(0, 1, sendBuffer, reqBufferLength, sendBuffer.length - reqBufferLength);
        int dataLength = sum;
        // [144,20] and [144,21] go out unencrypted through makePlainPackage. Every other type is
        // encrypted in place first.
        if ((main_type == 144) && ((sub_type == 20) || (sub_type == 21))) {
            if (sum >= 0) {
                dataLength = CMobileProt.makePlainPackage(main_type, sub_type, 0, 0, sub_type, sendBuffer, 0, reqBufferLength + sum, 1);
            }
        } else {
            if (sum >= 0) {
                // Encrypts the region starting at offset 16 in place, with 2032 bytes of room, and
                // returns the new payload length. Example: a 100-byte payload that encrypts to 112
                // bytes gives makePackage a total of 16 + 112 = 128. Only [146,0] uses the fixed
                // CDataEncrypt.sessionKey, since encryptKey is derived alongside that request.
                sum = CDataEncrypt.encrypt(sendBuffer, reqBufferLength, sum, sendBuffer, reqBufferLength, (long) (sendBuffer.length - reqBufferLength), main_type == 146 && sub_type == 0 ? CDataEncrypt.sessionKey : this.encryptKey);
            }
            dataLength = CMobileProt.makePackage(main_type, sub_type, 0, 0, sub_type, sendBuffer, 0, reqBufferLength + sum, 1);
        }
        // Recorded for MDBF packets only; the MDBFNew packers do not update these.
        this.lastMainType = main_type;
        this.lastSubType = sub_type;

        return receive(sendBuffer, 0, dataLength);
    }

    private int packAndSend(int main_type, int sub_type, MDBFNew content) {
        int reqBufferLength = 16;
        byte[] sendBuffer = new byte[2048];

        // packTo writes fields 0 up to getFieldCount(). No type here uses sessionKey: encryption
        // always takes encryptKey, and the frame comes from makeNewPackage.
        int sum = content.packTo(0, content.getFieldCount(), sendBuffer, reqBufferLength, sendBuffer.length - reqBufferLength);
        int dataLength = sum;
        if ((main_type == 144) && ((sub_type == 20) || (sub_type == 21))) {
            if (sum >= 0) {
                dataLength = CMobileProt.makePlainPackage(main_type, sub_type, 0, 0, sub_type, sendBuffer, 0, reqBufferLength + sum, 1);
            }
        } else {
            if (sum >= 0) {
                sum = CDataEncrypt.encrypt(sendBuffer, reqBufferLength, sum, sendBuffer, reqBufferLength, (long) (sendBuffer.length - reqBufferLength), this.encryptKey);
            }
            dataLength = CMobileProt.makeNewPackage(main_type, sub_type, 0, 0, sub_type, sendBuffer, 0, reqBufferLength + sum, 1);
        }

        return receive(sendBuffer, 0, dataLength);
    }

    /**
     * Same as the unpaged MDBF packer, except that pageId goes into the third framing argument,
     * where the unpaged version writes 0.
     */
    private int packAndSend(int main_type, int sub_type, MDBF content, int pageId) {
        int reqBufferLength = 16;
        byte[] sendBuffer = new byte[2048];

        int sum = content.serialize(0, 1, sendBuffer, reqBufferLength, sendBuffer.length - reqBufferLength);
        int dataLength = sum;
        if ((main_type == 144) && ((sub_type == 20) || (sub_type == 21))) {
            if (sum >= 0) {
                dataLength = CMobileProt.makePlainPackage(main_type, sub_type, pageId, 0, sub_type, sendBuffer, 0, reqBufferLength + sum, 1);
            }
        } else {
            if (sum >= 0) {
                sum = CDataEncrypt.encrypt(sendBuffer, reqBufferLength, sum, sendBuffer, reqBufferLength, (long) (sendBuffer.length - reqBufferLength), main_type == 146 && sub_type == 0 ? CDataEncrypt.sessionKey : this.encryptKey);
            }
            dataLength = CMobileProt.makePackage(main_type, sub_type, pageId, 0, sub_type, sendBuffer, 0, reqBufferLength + sum, 1);
        }
        this.lastMainType = main_type;
        this.lastSubType = sub_type;

        return receive(sendBuffer, 0, dataLength);
    }

    /**
     * MDBFNew packer with pageId in the page slot. Like its unpaged twin, it leaves lastMainType
     * and lastSubType unchanged.
     */
    private int packAndSend(int main_type, int sub_type, MDBFNew content, int pageId) {
        int reqBufferLength = 16;
        byte[] sendBuffer = new byte[2048];

        int sum = content.packTo(0, content.getFieldCount(), sendBuffer, reqBufferLength, sendBuffer.length - reqBufferLength);
        int dataLength = sum;
        if ((main_type == 144) && ((sub_type == 20) || (sub_type == 21))) {
            if (sum >= 0) {
                dataLength = CMobileProt.makePlainPackage(main_type, sub_type, pageId, 0, sub_type, sendBuffer, 0, reqBufferLength + sum, 1);
            }
        } else {
            if (sum >= 0) {
                sum = CDataEncrypt.encrypt(sendBuffer, reqBufferLength, sum, sendBuffer, reqBufferLength, (long) (sendBuffer.length - reqBufferLength), this.encryptKey);
            }
            dataLength = CMobileProt.makeNewPackage(main_type, sub_type, pageId, 0, sub_type, sendBuffer, 0, reqBufferLength + sum, 1);
        }

        return receive(sendBuffer, 0, dataLength);
    }

    /**
     * The queue is static in QlMobileApp, so this discards pending requests for every holder, and
     * both drain paths then find it empty.
     */
    public void clearCache() {
        if (!QlMobileApp.mQqCacheBeanList.isEmpty()) {
            QlMobileApp.mQqCacheBeanList.clear();
        }
    }

    public synchronized void connect() {
        NettyManager.getInstance().closeConnectState(4, "TradeQqNet");
    }

    public synchronized void disconnect() {
        NettyManager.getInstance().closeConnect(4);
    }

    public int startConnection(String zjzh) {
        //如果要走QQ的接口 就要先 先发送146 0 的请求
        L.i("TradeQqNet", "开始期权交易连接[146,0]");
        // Runs the exchange once per netty object: a call after a connected one returns at once.
        // It also returns at once while netty and keyedNetty are both still null, before
        // createNetty.
        if (keyedNetty == netty) return 0;
        if (isConnected()) keyedNetty = netty;

        // randKey is 1025 bytes. makeUserStr fills the first 1024 and the last byte is forced to
        // 0; the array goes into field 21 and its first 1024 bytes feed makeKey below.
        byte[] randKey = new byte[1025];
        CDataEncrypt.makeUserStr(randKey, 1024);
        randKey[1024] = 0;

        MDBF req = new MDBF();
        req.setText(20, zjzh);
        req.setBytes(21, randKey);

        // Order matters here. The key derived from randKey is in place before [146,0] goes out,
        // as its answer is read under it on the connection's thread, which may be at once; the
        // packers seal [146,0] itself under CDataEncrypt.sessionKey, and both receiveMdbf paths
        // send it at once rather than queuing it. If connection 4 is down, nothing is sent but
        // the key is still derived.
        System.arraycopy(CDataEncrypt.sessionKey, 0, this.encryptKey, 0, 16);
        this.encryptKey[16] = 0;
        CDataEncrypt.makeKey(randKey, 1024, this.encryptKey, 16);
        this.encryptKey[16] = 0;
        receiveMdbf(146, 0, req);
        return 0;
    }

    /**
     * 分页
     */
    public int startConnectionPaged(String zjzh, int pageId) {
        //如果要走QQ的接口 就要先 先发送146 0 的请求
        L.i("TradeQqNet", "开始期权交易连接[146,0]");
        // Shares keyedNetty with startConnection, so whichever of the two runs first on a
        // connected netty makes the other return at once.
        if (keyedNetty == netty) return 0;
        if (isConnected()) keyedNetty = netty;

        byte[] randKey = new byte[1025];
        CDataEncrypt.makeUserStr(randKey, 1024);
        randKey[1024] = 0;

        MDBF req = new MDBF();
        req.setText(20, zjzh);
        req.setBytes(21, randKey);

        // Same ordering as startConnection: derive the session key from randKey, then send the
        // paged [146,0] directly (sealed under sessionKey).
        System.arraycopy(CDataEncrypt.sessionKey, 0, this.encryptKey, 0, 16);
        this.encryptKey[16] = 0;
        CDataEncrypt.makeKey(randKey, 1024, this.encryptKey, 16);
        this.encryptKey[16] = 0;
        L.i("TradeQqNet", "Request_Connect pageId: " + pageId);
        sendRequestPaged(146, 0, req, pageId);
        return 0;
    }

    public int login(TradeLoginBean btb) {
        // Writes the local address into the caller's bean before building the request, so the bean
        // changes as a side effect.
        btb.ip = TradeUtil.getLocalIp(netty);
        return receiveMdbf(146, 1, MakeMdbfPackage.buildTradeLoginRequest(btb));
    }


    /**
     * 分页
     */
    public int loginPaged(TradeLoginBean btb, int pageId) {
        btb.ip = TradeUtil.getLocalIp(netty);
        MDBF mdbf = MakeMdbfPackage.buildTradeLoginRequest(btb);
        L.e("TradeQqNet", "Request_Login pageId: " + pageId);
        // [146,1] skips the queue in sendRequestPaged just as it does in receiveMdbf.
        return sendRequestPaged(146, 1, mdbf, pageId);
    }

    /**
     * Counts sendMaxAmount calls; the value is only logged.
     */
    private int request1002Count = 0;

    public void sendMaxAmount(int main, int sub, QuMaxAmount quMaxAmount) {
        request1002Count++;
        L.i("TradeQqNet", "Request1002: " + request1002Count);
        receiveMdbfNew(main, sub, MakeMdbfPackage.buildMaxAmountNewRequest(quMaxAmount));
    }

    public void sendMaxAmountPaged(int main, int sub, QuMaxAmount quMaxAmount, int pageId) {
        // Uses the basic builder rather than the new one sendMaxAmount uses. The builder's return
        // type decides which sendRequestPaged overload runs.
        sendRequestPaged(main, sub, MakeMdbfPackage.buildMaxAmountBasicRequest(quMaxAmount), pageId);
    }

    public void sendPositionQuery(TradePosition tradePosition) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.setString(148, tradePosition.zjzh);
        mdbfNew.setString(2, tradePosition.tradePwd);
        mdbfNew.setInt(434, tradePosition.flag);
        receiveMdbfNew(16, 8, mdbfNew);
    }

    public void sendStockPosition(StockPosition stockPosition) {
        // Shares [146,218] with sendTradePosition218 but fills it from a StockPosition.
        receiveMdbf(146, 218, MakeMdbfPackage.buildStockPositionRequest(stockPosition));
    }

    public void sendOrder(int main, int sub, OrderBean orderBean) {
        receiveMdbfNew(main, sub, MakeMdbfPackage.buildOrderBasicRequest(orderBean));
    }

    public void sendTradePosition(TradePosition tradePosition, int requestNum) {
        // The subtype under main type 146 comes from the caller; sendTradePosition218 is this call
        // with 218.
        receiveMdbf(146, requestNum, MakeMdbfPackage.buildPositionRequest(tradePosition));
    }

    public void sendDisEntrust(DisEntrustBean disEntrustBean, int requestNum) {
        receiveMdbf(146, requestNum, MakeMdbfPackage.buildDisEntrustRequest(disEntrustBean));
    }

    public void sendZuheXingQuan(int main, int sub, ZuheXingQuanBean zuheXingQuanBean) {
        receiveMdbfNew(main, sub, MakeMdbfPackage.buildZuheRequest(zuheXingQuanBean));
    }

    public void sendOrderTyped(int main, int sub, OrderBean orderBean) {
        receiveMdbfNew(main, sub, MakeMdbfPackage.buildOrderNewRequest(orderBean));
    }

    public int submitOrder(OrderBean orderBean) {
        L.i("TradeQqNet", "下单bean--->" + orderBean.toString());
        // [146,213] skips the queue in queue mode, so an order goes out at once while earlier
        // queued queries may still be waiting.
        return receiveMdbf(146, 213, MakeMdbfPackage.buildOrderRequest(orderBean));
    }

    public void sendStringRequest(int main, int sub, String strType) {
        MDBFNew mdbfNew = new MDBFNew();
        // The request carries field 2020 alone; the caller picks main and sub.
        mdbfNew.setString(2020, strType);
        receiveMdbfNew(main, sub, mdbfNew);
    }

    public void sendAuthCode(AuthCodeInfo authCodeInfo, int requestnum) {
        MDBF mdbf = new MDBF();
        mdbf.setText(20, authCodeInfo.phone);
        mdbf.setText(21, authCodeInfo.authCode);

        L.i("phone:" + authCodeInfo.phone);

        // requestnum 34 sends [150,122] with two fixed extra fields. 52 adds the code id in field
        // 22 and sends [146,71]. Any other value builds the fields but sends nothing.
        if (requestnum == 34) {
            mdbf.setText(25, "def");
            mdbf.setText(24, "60");
            receiveMdbf(150, 122, mdbf);
        } else if (requestnum == 52){
            mdbf.setText(22,authCodeInfo.authCodeID);
            receiveMdbf(146,71,mdbf);
        }
    }

    public void sendTradeBaseWithBz15(TradeBaseBean tradeBaseBean) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.setString(148, tradeBaseBean.zjzh);
        mdbfNew.setString(2, tradeBaseBean.tradePwd);
        mdbfNew.setString(200, tradeBaseBean.bz);
        // Same three fields as sendTradeBase50, sent as [16,15] instead of [16,50].
        receiveMdbfNew(16, 15, mdbfNew);
    }

    public void sendRequest252(String startDate, int market, String optioncode, String orderNo) {
        receiveMdbf(146, 252, MakeMdbfPackage.buildOrderQuery(startDate, market, optioncode, orderNo));
    }

    public void queryQqInfo(QuerQqinforBean querQqinforBean) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.setString(148, querQqinforBean.zjzh);
        mdbfNew.setString(2, querQqinforBean.tradePwd);
        mdbfNew.setString(190, querQqinforBean.gdzh);
        mdbfNew.setString(736, querQqinforBean.hydm);
        mdbfNew.setString(737, querQqinforBean.hymc);
        mdbfNew.setInt(22, querQqinforBean.market);
        mdbfNew.setString(1758, querQqinforBean.contractID);
        // Fills seven fields from the bean without checks and sends [16,1].
        receiveMdbfNew(16, 1, mdbfNew);
    }

    public void sendGroupDeposit112(GroupDepositBean groupDepositBean) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.setString(148, groupDepositBean.zjzh);
        mdbfNew.setString(2, groupDepositBean.passWord);
        mdbfNew.setString(190, groupDepositBean.gdzh);
        mdbfNew.setInt(22, groupDepositBean.market);
        mdbfNew.setString(1767, groupDepositBean.comboCode);
        mdbfNew.setString(1768, groupDepositBean.comboId);
        mdbfNew.setInt(219, groupDepositBean.type);
        mdbfNew.setString(1769, groupDepositBean.LegCode1);
        mdbfNew.setInt(1770, groupDepositBean.LegDirect1);
        mdbfNew.setString(1771, groupDepositBean.LegCode2);
        mdbfNew.setInt(1700, groupDepositBean.LegDirect2);
        // Both legs and the combo identity travel together; sendGroupDeposit113 sends the same set
        // plus field 360.
        receiveMdbfNew(16, 112, mdbfNew);
    }

    public void sendGroupDeposit113(GroupDepositBean groupDepositBean) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.setString(148, groupDepositBean.zjzh);
        mdbfNew.setString(2, groupDepositBean.passWord);
        mdbfNew.setString(190, groupDepositBean.gdzh);
        mdbfNew.setInt(22, groupDepositBean.market);
        mdbfNew.setString(1767, groupDepositBean.comboCode);
        mdbfNew.setString(1768, groupDepositBean.comboId);
        mdbfNew.setInt(219, groupDepositBean.type);
        mdbfNew.setString(1769, groupDepositBean.LegCode1);
        mdbfNew.setInt(1770, groupDepositBean.LegDirect1);
        mdbfNew.setString(1771, groupDepositBean.LegCode2);
        mdbfNew.setInt(1700, groupDepositBean.LegDirect2);
        mdbfNew.setString(360, groupDepositBean.wtNum);
        // Same fields as sendGroupDeposit112 plus the value in field 360, sent as [16,113].
        receiveMdbfNew(16, 113, mdbfNew);
    }

    public void sendGroupDeposit114(GroupDepositBean groupDepositBean) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.setString(148, groupDepositBean.zjzh);
        mdbfNew.setString(2, groupDepositBean.passWord);
        // Unlike 112 and 113, optional fields go in only when set: 2184 = 1 only when openFlavor
        // is 11, market only when it is not -1, and comboCode only when StringUtils.isEmpty
        // reports it non-empty. Example: market -1 with an empty comboCode leaves just fields 148
        // and 2.
        if (QlMobileApp.getInstance().openFlavor == 11) {
            mdbfNew.setInt(2184, 1);
        }

        int market = groupDepositBean.market;
        if (market != -1) {
            mdbfNew.setInt(22, market);
        }

        if (!StringUtils.isEmpty((CharSequence) groupDepositBean.comboCode)) {
            mdbfNew.setString(1767, groupDepositBean.comboCode);
        }

        receiveMdbfNew(16, 114, mdbfNew);
    }

    public void sendEnableLockAmount(QuEnableLockAmountBean quEnableLockAmountBean) {
        receiveMdbf(146, 228, MakeMdbfPackage.buildEnableLockAmountRequest(quEnableLockAmountBean));
    }

    public void sendTransferNum(QueryTransferNumBean queryTransferNumBean) {
        receiveMdbf(146, 215, MakeMdbfPackage.buildTransferNumQuery(queryTransferNumBean));
    }

    public void sendCoveredEntrust(CoveredEntrust coveredEntrust) {
        receiveMdbf(146, 216, MakeMdbfPackage.buildCoveredEntrustRequest(coveredEntrust));
    }

    public void sendBankDataQuery41(BankDataInfo bankDataInfo) {
        // Every caller sends a transfer: its amount, direction and passwords go in the transfer request.
        receiveMdbf(146, 41, MakeMdbfPackage.buildBankTransferRequest(bankDataInfo));
    }

    public void sendPermissionQuery(PermissionQueryBean permissionQueryBean) {
        receiveMdbf(146, 21, MakeMdbfPackage.buildPermissionQuery(permissionQueryBean));
    }

    public void sendPermissionOpen(PermissionOpenBean permissionOpenBean) {
        receiveMdbf(146, 22, MakeMdbfPackage.buildPermissionOpen(permissionOpenBean));
    }

    public void sendAutoRight(AutoRightBean autoRightBean) {
        receiveMdbf(146, 231, MakeMdbfPackage.buildAutoRightRequest(autoRightBean));
    }

    public void sendAutoRightQuery(AutoRightQueryBean autoRightQueryBean) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.setString(148, autoRightQueryBean.zjzh);
        mdbfNew.setString(2, autoRightQueryBean.tradePwd);
        mdbfNew.setString(190, autoRightQueryBean.gdzh);
        mdbfNew.setString(736, autoRightQueryBean.hydm);
        mdbfNew.setInt(22, autoRightQueryBean.market);
        // Sends [16,21] with five fields; market goes as an int while the rest are strings.
        receiveMdbfNew(16, 21, mdbfNew);
    }

    public void sendDisEntrustTyped(DisEntrustBean disEntrustBean, int main, int sub) {
        receiveMdbfNew(main, sub, MakeMdbfPackage.buildDisEntrustQuery(disEntrustBean));
    }

    public void sendTradeBase(int main, int sub, TradeBaseBean tradeBaseBean) {
        receiveMdbfNew(main, sub, MakeMdbfPackage.buildHistoryQuery(tradeBaseBean));
    }

    public void sendTradeQuery7(TradeBaseBean tradeBaseBean) {
        MDBFNew mdbfNew = new MDBFNew();
        mdbfNew.setString(148, tradeBaseBean.zjzh);
        mdbfNew.setString(2, tradeBaseBean.tradePwd);
        // Carries only the account and password, as [16,7].
        receiveMdbfNew(16, 7, mdbfNew);
    }

    public void createNetty(List<String> list) {
        // Replaces netty with a new connection from NettyManager. The new object differs from
        // keyedNetty, so the next startConnection runs the key exchange again.
        this.netty = NettyManager.getInstance().connectTradeQq(list);
    }

    public void sendQuota72(String zjzh) {
        MDBF mdbf = new MDBF();
        mdbf.setText(20, zjzh);
        // Sends [146,72] with field 20 alone.
        receiveMdbf(146, 72, mdbf);
    }

    public void sendAccountRequest(String zjzh, String passwd) {
        MDBFNew move1 = new MDBFNew();
        move1.setString(148, zjzh);
        move1.setString(2, passwd);
        // Carries only the account and password, as [18,2].
        receiveMdbfNew(18, 2, move1);
    }

    public int requestMaxAmountPaged(QuMaxAmount quMaxAmount, int pageId) {
        MDBF mdbf = MakeMdbfPackage.buildMaxAmountRequest(quMaxAmount);
        tradeAmountRequestCount++;
        // Increments tradeAmountRequestCount before sending [146,212] with the page id. The
        // request skips the queue only when queue mode is off.
        return sendRequestPaged(146, 212, mdbf, pageId);
    }
}
