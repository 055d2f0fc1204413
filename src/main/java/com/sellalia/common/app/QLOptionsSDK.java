/*
 * Single entry point a host app uses to drive the options SDK. initSdkData stores the context and
 * app object and, for flavors 31 and 75, starts cert login, whose callbacks can start the market
 * (hq) login. The presenters report back through the view interfaces; each callback notifies the
 * one pending listener, clears it and releases its presenter. The page entry methods start a
 * market init when connection 2 is down and navigate afterwards; trade pages first get a token
 * from the host's token listener and log in to options trading. initSdkData must run before the
 * other methods, since they read mQlApp and mContext.
 */
package com.sellalia.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.manager.StockDictManager;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.newlogin.IHqLoginView;
import com.sellalia.newlogin.QQTradeLoginPresenter;
import com.sellalia.newlogin.QQTradeLoginView;
import com.sellalia.newlogin.QlghLoginPresenter;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 期权SDK接入API
 */
public class QLOptionsSDK implements ICertView, IHqLoginView, QQTradeLoginView{
    private static final String TAG = "QLOptionsSDK";
    /**
     * Shared by all showDialog overloads; being static, the dialog opened by one call is the one
     * the next four-argument call dismisses.
     */
    public static DialogUtils dialogUtils = null;
    /**
     * The one progress dialog: showProgressDialog replaces it and closeProgressDialog dismisses
     * and clears it.
     */
    public static ProgressDialogUtils prodialogUtils = null;

    private Context mContext;

    private QQTradeLoginPresenter mQQTradeLoginPresenter;
    private CertLoginPresenter mCertLoginPresenter;

    private QlMobileApp mQlApp;
    private QlghLoginPresenter mQlghLoginPresenter;
    /**
     * Set on the first market login success, so RequestTmenuInfor is started only once for this
     * instance.
     */
    public boolean isLoadedInporTantData = false;
    /**
     * Set on the first market login failure, so the stock dictionary is synced only once.
     */
    public boolean isLoaded105Data=false;
    /**
     * Guards against starting a second market init while one is running. It is reset when the
     * init finishes.
     */
    private boolean isIniteingHq=false;
    /**
     * Time in milliseconds of the last trade login request sent; the starting 0 lets the first
     * request through.
     */
    private long hrConnectTime = 0;

    /**
     * Pending listeners: each is notified once by the matching callback and then set to null, so a
     * later callback with no new request reaches nobody.
     */
    private QqTradeLoginListener mQqTradeLoginListener;
    private HqIsLoginListener mHqIsLoginListener;
    /**
     * Supplied through the four-argument initSdkData; getToken does nothing while it is null.
     */
    private QLOptionsSDKGetTokenListener mQlOptionsSDKGetTokenListener;

    //登录期权交易使用的token
    private String token = "";
    private static QLOptionsSDK qlQqbSdkApi;

    private  QLOptionsSDK(){}

    /**
     * Lazily creates the singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized QLOptionsSDK getInstance() {
        if (qlQqbSdkApi == null) {
            qlQqbSdkApi = new QLOptionsSDK();
        }
        return qlQqbSdkApi;
    }

    /**
     * View callbacks from the presenter interfaces do nothing here, so user feedback comes only
     * from the dialog helpers.
     */
    public void hideLoadingView() {
    }

    @Override
    public void showErrorMessage(String message) {
    }

    public void showLoadingView() {
    }

    public void showShortToast(String messag) {
    }

    public void showLongToast(String message) {
    }

    /**
     * Replaces a visible dialog with a new one whose buttons both just dismiss it; any exception,
     * such as a bad context, is only logged.
     */
    private void showDialog(String desc, String title, boolean cancelable, Context context) {
        try {
            //解密或接收数据的错误信息不弹框
            if (!TextUtils.isEmpty(desc)
                    && (desc.contains("解密数据") || desc.contains("接收数据"))) {
                return;
            }
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, desc, title,
                    null, cancelable);
            dialogUtils.show();
            dialogUtils
                    .setonClick(new IClickCallBack() {
                        @Override
                        public void onClickOk() {
                            dialogUtils.dismiss();
                        }

                        @Override
                        public void onClickCancel() {
                            dialogUtils.dismiss();
                        }
                    });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * Unlike the four-argument form, opens a new cancelable dialog without dismissing one already
     * showing.
     */
    private void showDialog(String desc, String title, Context context) {
        try {
            dialogUtils = new DialogUtils(context, desc, title,
                    null, true);
            dialogUtils.show();
            dialogUtils
                    .setonClick(new IClickCallBack() {
                        @Override
                        public void onClickOk() {
                            dialogUtils.dismiss();
                        }

                        @Override
                        public void onClickCancel() {
                            dialogUtils.dismiss();
                        }
                    });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * Ignores empty text; otherwise shows a cancelable dialog with an empty title, still subject
     * to the error-text filter.
     */
    final void showDialog(String desc, Context context) {
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        showDialog(desc, "", true, context);
    }

    public void showMessage(String message) {
    }

    public void showMessage(String message, String title) {
    }

    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    @Override
    public void handlerMsg(Message msg) {
    }

    @Override
    public void removeHqPresenter() {
    }

    @Override
    public void certSuccess() {
        // Closes connection 1 and drops the cert presenter; only when the QSID from the ini file
        // is 4 does it start market login and open both market connections.
        L.i(TAG, "认证成功");
        NettyManager.getInstance().closeConnect(1);
        if (mCertLoginPresenter != null) {
            mCertLoginPresenter.release();
            mCertLoginPresenter = null;
        }
        if (mQlApp.getQSIDFromMIniFile() == 4) {
            initHqData(null);
            NettyManager.getInstance().getHqNet1();
            NettyManager.getInstance().getHqNet2();
        }
    }

    /**
     * 认证失败回调
     */
    @Override
    public void certFail(String message) {
        L.d(TAG, "认证失败");
        // Failure takes the same market path as success for QSID 4, but the cert presenter is not
        // released.
        if (mQlApp.getQSIDFromMIniFile() == 4) {
            initHqData(null);
            NettyManager.getInstance().getHqNet1();
            NettyManager.getInstance().getHqNet2();
        }
    }

    /**
     * 行情登录成功回调
     */
    @Override
    public void hqLoginSuccess() {
        L.i(TAG, "行情登录成功");
        if (mHqIsLoginListener != null) {
            mHqIsLoginListener.onHqLoginSuccess();
        }
        if (!isLoadedInporTantData) {
            //加载主要初始化数据
            RequestTmenuInfor requestTmenuInfor = RequestTmenuInfor.getInstance(mContext.getApplicationContext());
            requestTmenuInfor.start();
            isLoadedInporTantData = true;
        }
        mHqIsLoginListener = null;
        // Captures the current presenter so the background release cannot free one built by a
        // later initHqData call; inside the lambda, this is the SDK object, the same lock
        // initHqData holds.
        final QlghLoginPresenter loginPresenter = mQlghLoginPresenter;
        ThreadPoolManager.getInstance().execute(() -> {
            // With QSID 75 the release waits one second on the pool thread.
            if (mQlApp.getQSIDFromMIniFile() == 75){
                SystemClock.sleep(1000);
            }
            //在子线程中释放行情登录presenter
            synchronized (this) {
                if (loginPresenter != null && mQlghLoginPresenter == loginPresenter) {
                    loginPresenter.release();
                    mQlghLoginPresenter = null;
                }
            }
        });
    }

    /**
     * 行情登录失败回调
     */
    @Override
    public void hqLoginFail(String message) {
        L.d(TAG, "行情登录失败");
        if (mHqIsLoginListener != null) {
            mHqIsLoginListener.onHqLoginFail(message);
        }
        mHqIsLoginListener = null;
        if (!isLoaded105Data) {
            //同步股票字典
            StockDictManager.getInstance().syncDictionary();
            isLoaded105Data = true;
        }
        // The listener already got the failure and was cleared, so this only runs the shared
        // steps: starting RequestTmenuInfor once and releasing the presenter.
        hqLoginSuccess();
    }

    /**
     * 期权交易登录成功回调
     */
    @Override
    public void qqLoginSuccess() {
        if (mQqTradeLoginListener != null) {
            mQqTradeLoginListener.onQqLoginSuccess();
        }
        mQqTradeLoginListener = null;
        // Releasing the presenter makes the next initQQtradeLoginForHuarong build and register a
        // fresh one.
        if (mQQTradeLoginPresenter != null) {
            mQQTradeLoginPresenter.unregisterBus();
            mQQTradeLoginPresenter.release();
            mQQTradeLoginPresenter = null;
        }
    }

    /**
     * 期权交易登录失败回调
     */
    @Override
    public void qqLoginFail(String message) {
        L.d(TAG, "期权交易登录失败");
        if (mQqTradeLoginListener != null) {
            mQqTradeLoginListener.onQqLoginFail(message);
        }
        // The presenter stays registered after a failure, so later retries and logins reuse it.
        mQqTradeLoginListener = null;
    }

    /**
     * 期权交易连接成功回调
     */
    public void qqTradeConnectSuccess() {
        L.d(TAG, "期权交易连成功");
    }

    /**
     * 期权交易连接失败回调，有登录监听时重新发起登录
     */
    public void qqTradeConnectFail() {
        // Retries only while a login is pending, that is between initQQtradeLoginForHuarong and a
        // success or failure callback.
        if (mQqTradeLoginListener != null) {
            L.i("sendLoginConnect>>>qqTradeConnectFail()");
            mQQTradeLoginPresenter.initTradeNet();
        }
    }


    public void initCertData() {
        // The presenter is registered before it reconnects; its result arrives through certSuccess
        // or certFail.
        mCertLoginPresenter = new CertLoginPresenter(this, null);
        mCertLoginPresenter.registerBus();
        mCertLoginPresenter.reconnectNetty();
    }

    public void setPrintLog(boolean isPrintLog) {
        QlMobileApp.getInstance().IsPrintLog(isPrintLog);
    }

    /**
     * 连接企业行情
     */
    public void initHqData(HqIsLoginListener loginListener) {
        // Replaces any pending listener, so only the latest caller hears the result.
        mHqIsLoginListener = loginListener;
        // Same lock as the release in hqLoginSuccess, so releasing the old presenter and storing
        // the new one cannot interleave with it.
        synchronized (this) {
            if (mQlghLoginPresenter != null) {
                mQlghLoginPresenter.release();
            }
            mQlghLoginPresenter = new QlghLoginPresenter(this, null,mContext);
        }
        mQlghLoginPresenter.registerBus();
        mQlghLoginPresenter.connectHq();
    }

    /**
     * Opens the main activity directly, with no connection check and no HqUtil intent setup,
     * unlike entrySdkHomePage.
     */
    public void entrySDKMainPage(Context mContext) {
        Intent intent = new Intent(mContext, QLMainActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 进入sdk首页
     */
    public void entrySdkHomePage(Context mContext) {
        Intent intent;
        // Flavor 75 is served by jumpToPage and getQLOptionsFragment, which act only for it.
        if (mQlApp.openFlavor == 75) {
            return;
        } else if (mQlApp.isSdk && mQlApp.openFlavor == 31) {
            // Starts a market init when the connection is down and no init is running. While one
            // is running without a connection the request is dropped; with a connection the main
            // page opens directly.
            if (!NettyManager.getInstance().isConnected(2) && !isIniteingHq) {
                //未开始初始化行情或行情未连接
                isIniteingHq = true;
                showProgressDialog("数据加载中,请稍候...", mContext);
                initHqData(new HqIsLoginListener() {
                    @Override
                    public void onHqLoginSuccess() {
                        // Both outcomes clear the flag, close the dialog and open the main page,
                        // so a failed login still lands there.
                        isIniteingHq = false;
                        closeProgressDialog();
                        mContext.startActivity(HqUtil.getIntent(new Intent(mContext, QLMainActivity.class)));
                    }

                    @Override
                    public void onHqLoginFail(String message) {
                        L.d("初始化数据失败");
                        isIniteingHq = false;
                        closeProgressDialog();
                        mContext.startActivity(HqUtil.getIntent(new Intent(mContext, QLMainActivity.class)));
                    }
                });
            } else if (NettyManager.getInstance().isConnected(2)) {
                mContext.startActivity(HqUtil.getIntent(new Intent(mContext, QLMainActivity.class)));
            }
        } else {
            // Other flavors, and flavor 31 outside SDK mode, start from the splash screen.
            intent = new Intent(mContext, SplashActivity.class);
            mContext.startActivity(intent);
            return;
        }
    }

    /**
     * 获取期权下单模块
     * @param fragmentPage 对应页面
     * @param qqLoadFragmentListener 返回Fragment
     */
    public void getQLOptionsFragment(FragmentPage fragmentPage, QqLoadFragmentListener qqLoadFragmentListener){
        // Only flavor 75 gets a fragment; other flavors return with no callback at all.
        if (mQlApp.openFlavor != 75) {
            return;
        }
        if (fragmentPage.equals(FragmentPage.FRAGMENT_TRADE)){
            if (qqLoadFragmentListener != null) {
                qqLoadFragmentListener.loadFragmentSucced(new TradeFragment());
            }
        }
    }

    /**
     * 期权SDK跳转页面
     * @param mContext
     * @param jumpPage 对应页面
     * @param qlOptionsSDKJumpPageListener 获取失败回传信息
     */
    public void jumpToPage(Context mContext, JumpPage jumpPage, QLOptionsSDKJumpPageListener qlOptionsSDKJumpPageListener) {
        if (mQlApp.openFlavor != 75) {
            return;
        }
        // With market connection 2 up the jump is immediate; otherwise one market init starts and
        // the jump happens from its success callback.
        if (NettyManager.getInstance().isConnected(2)) {
            initJumpToPage(mContext, jumpPage, qlOptionsSDKJumpPageListener);
        }else {
            // A request arriving while an init runs is dropped, not queued.
            if (!isIniteingHq) {
                //未开始初始化行情
                isIniteingHq = true;
                String desc = "正在初始化数据,请稍等...";
                L.d(desc);
                showProgressDialog(desc, mContext);
                initHqData(new HqIsLoginListener() {
                    @Override
                    public void onHqLoginSuccess() {
                        if (jumpPage == JumpPage.PAGE_QQHQ) {
                            //行情页面延迟1秒后再跳转
                            ThreadPoolManager.getInstance().execute(() -> {
                                SystemClock.sleep(1000);
                                isIniteingHq = false;
                                closeProgressDialog();
                                initJumpToPage(mContext, jumpPage, qlOptionsSDKJumpPageListener);
                            });
                        } else {
                            isIniteingHq = false;
                            closeProgressDialog();
                            initJumpToPage(mContext, jumpPage, qlOptionsSDKJumpPageListener);
                        }
                    }

                    @Override
                    public void onHqLoginFail(String message) {
                        // On failure no jump happens and the jump listener is not told.
                        L.d("初始化数据失败");
                        isIniteingHq = false;
                        closeProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * Sorts pages by what they need: watchlist and market pages jump directly, the home page is
     * refused for QSID 75 with jumpFailed, and position, order, trade and search pages need a
     * token and a trade session. Example: PAGE_ORDER with isTradeLogin false fetches the token,
     * shows a progress dialog, logs in, and only then jumps.
     */
    private void initJumpToPage(Context mContext, JumpPage jumpPage, QLOptionsSDKJumpPageListener qlOptionsSDKJumpPageListener) {
        if (jumpPage.equals(JumpPage.PAGE_OPTIONAL) || jumpPage.equals(JumpPage.PAGE_QQHQ)) {
            jumpTopageImpl(mContext, jumpPage);
        } else if (jumpPage.equals(JumpPage.PAGE_HOMEPAGE)){
            if (mQlApp.getQSIDFromMIniFile() != 75) {
                jumpTopageImpl(mContext, jumpPage);
            } else {
                if (qlOptionsSDKJumpPageListener != null) {
                    qlOptionsSDKJumpPageListener.jumpFailed("不支持的跳转方式");
                }
            }
        } else if (jumpPage.equals(JumpPage.PAGE_POSITION) || jumpPage.equals(JumpPage.PAGE_ORDER)  ||
                jumpPage.equals(JumpPage.PAGE_TRADE_QQ)  || jumpPage.equals(JumpPage.PAGE_SEARCH))  {
            // The token is stored even when empty; an empty one ends the flow with an error
            // dialog. Without a host token listener the callback never runs and nothing happens.
            getToken(mContext, true, tokenValue ->
            {
                QLOptionsSDK.getInstance().setTokenValue(tokenValue);
                if (StringUtils.isEmpty(tokenValue)) {
                    showDialog("登录期权交易失败:无token值", mContext);
                } else {
                    if (mQlApp.isTradeLogin) {
                        jumpTopageImpl(mContext, jumpPage);
                    } else {//需要重新登录期权交易
                        String message = "期权交易正在登录,请稍等...";
                        showProgressDialog(message,mContext);
                        initQQtradeLoginForHuarong(mContext, new QqTradeLoginListener() {
                            @Override
                            public void onQqLoginSuccess() {
                                jumpTopageImpl(mContext, jumpPage);
                                closeProgressDialog();
                            }

                            @Override
                            public void onQqLoginFail(String message) {
                                showDialog("登录期权交易失败:" + message, mContext);
                                closeProgressDialog();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Watchlist, market, search, position and trade pages go through ARouter paths and build no
     * intent; order and home pages build an intent started at the end; any other value shows an
     * error dialog.
     */
    final void jumpTopageImpl(Context mContext, JumpPage jumpPage) {
        Intent intent = null;
        if (jumpPage.equals(JumpPage.PAGE_OPTIONAL)) {
            ARouterUtils.navigate("/hq/activity/ZxActivity");
        } else if (jumpPage.equals(JumpPage.PAGE_QQHQ)) {
            ARouterUtils.navigate("/hq/activity/QQBDActivity");
        } else if (jumpPage.equals(JumpPage.PAGE_SEARCH)) {
            ARouterUtils.navigate("/options/activity/OptionsQueryActivity");
        } else if (jumpPage.equals(JumpPage.PAGE_POSITION)) {
            ARouterUtils.navigate("/options/activity/OptionsOpenActivity");
        }else if (jumpPage.equals(JumpPage.PAGE_ORDER)) {
            // isNewHq picks OrderActivity through HqUtil; otherwise SubMainActivity opens with
            // sub_index 4.
            if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
                intent = new Intent(mContext, OrderActivity.class);
                intent = HqUtil.getIntent(intent);
            } else {
                intent = new Intent(mContext, SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            // Saves a ZxStockInfo with only market set to 18, as JSON under the hyinfo key, before
            // the order page starts.
            ZxStockInfo mStockInfo = new ZxStockInfo();
            mStockInfo.market = 18;
            SPUtils mSpUtils = SPUtils.getInstance(mContext);
            mSpUtils.putString("hyinfo", new Gson().toJson(mStockInfo));
        }else if (jumpPage.equals(JumpPage.PAGE_TRADE_QQ)) {
            ARouterUtils.navigate("/options/activity/TradeOptionsActivity");
        } else if (jumpPage.equals(JumpPage.PAGE_HOMEPAGE)) {
            intent = new Intent(mContext, SplashActivity.class);
        }else {//暂未有其他页面可以跳转
            showDialog("暂时不支持的跳转方式", mContext);
        }
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }

    /**
     * 登录期权交易，1秒内不重复发送登录请求，结果通过listener回调
     */
    public void initQQtradeLoginForHuarong(Context mContext,
                                           QqTradeLoginListener qqTradeLoginListener) {
        // The listener is replaced even when the request below is throttled, so the newest caller
        // receives the pending result.
        mQqTradeLoginListener = qqTradeLoginListener;
        if (mQQTradeLoginPresenter == null) {
            mQQTradeLoginPresenter = new QQTradeLoginPresenter(this, null, mContext);
            mQQTradeLoginPresenter.registerBus();
        }
        L.i("sendLoginConnect>>>initQQtradeLoginForHuarong()");
        //过滤多次登录
        long nowTime = System.currentTimeMillis();
        // Example: with hrConnectTime at 5000, a call at 5600 sends nothing (600 < 1000), while
        // one at 6000 sends and records 6000.
        if ((nowTime-hrConnectTime) >= 1000) {
            mQQTradeLoginPresenter.initTradeNet();
            hrConnectTime = nowTime;
            L.i("sendLoginConnect>>>initQQtradeLoginForHuarong()>>>send()");
        }
    }

    /**
     * SDK授权认证token登录
     * @param token 登录认证成功后获取的token值
     */
    public void setToken(String token) {
        //传入相同token且期权交易已登录时不重复登录；否则释放登录资源，token非空时重新登录期权交易
        if (StringUtils.isEmpty(token) || StringUtils.isEmpty(this.token)
                || !StringUtils.equals(token, this.token) || mQlApp == null
                || !mQlApp.isTradeLogin) {
            // Example: with stored token abc and trade logged in, setToken(abc) does nothing;
            // setToken(xyz), or abc while logged out, clears and logs in again; an empty token
            // clears and stops.
            this.token = token;
            //清除数据和释放session资源(退出登录)
            clearLoginInfo();
            if (!StringUtils.isEmpty(token)) {
                QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(mContext, new QqTradeLoginListener() {
                    @Override
                    public void onQqLoginSuccess() {
                        L.d(TAG, "登录期权交易成功");
                        // MultiEvent 4 is posted only after a login started here succeeds.
                        EventBus.getDefault().post(new MultiEvent(4));
                    }
                    @Override
                    public void onQqLoginFail(String message) {
                        L.d(TAG, "登录期权交易失败:" + message);
                    }
                });
            }
        }
    }

    /**
     * 强制退出登录，释放所有登录资源
     */
    public void clearLoginInfo() {
        // isTradeLogin is reset only when a trade connection object exists; the relogin helper,
        // reconnect subscription and SQLite data are cleared in every case.
        if (mQlApp != null && mQlApp.mTradeqqNet != null) {
            mQlApp.isTradeLogin = false;
            mQlApp.mTradeqqNet.disconnect();
        }
        ReLoginForQq.getInstance().clear();
        ReconnectQqNetty.getInstance().unregisterEventBus();
        SqliteOperation.getInstance(mContext).clearData();
    }

    public void unInitHq()
    {
        // Closes market connections on a pool thread after one second, so the caller returns at
        // once.
        ThreadPoolManager.getInstance().execute(() -> {
            SystemClock.sleep(1000);
            NettyManager.getInstance().closeHqConnects();
        });
    }

    public void initSdkData(Context mContext, int isDebug, int isBdFlavor, QLOptionsSDKGetTokenListener qlOptionsSDKGetTokenListener) {
        // The token listener is stored first, since trade page jumps depend on it.
        mQlOptionsSDKGetTokenListener = qlOptionsSDKGetTokenListener;
        initSdkData(mContext,  isDebug,  isBdFlavor);
    }

    public void initSdkData(Context mContext, int isDebug, int isBdFlavor) {
        this.mContext = mContext;
        mQlApp = QlMobileApp.getInstance();
        mQlApp.setEnvir("", "",
                isDebug,true, true, isBdFlavor);
        mQlApp.initSDKData(mContext);
        // Flavors 75 and 31 start cert login right away; its callbacks can go on to market login.
        if (mQlApp.openFlavor == 75 || mQlApp.openFlavor == 31) {
            //融入方式认证
            initCertData();
        }
        // Any nonzero isDebug, such as 1 or -1, turns logging on.
        setPrintLog(isDebug != 0);
    }

    /**
     * Replaces a showing progress dialog with a new one holding the text; exceptions while
     * dismissing the old one are logged, not thrown.
     */
    public void showProgressDialog(String text, Context mContext) {
        try {
            if (prodialogUtils != null && prodialogUtils.isShowing()) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        prodialogUtils = new ProgressDialogUtils(mContext, text);
        prodialogUtils.show();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
            }
        }, 6 * 1000);

    }

    /**
     * Does nothing when no dialog is set; exceptions are logged, not thrown.
     */
    public void closeProgressDialog() {
        try {

            if (prodialogUtils != null) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    /**
     * 登录期权交易需要token，通过callBack回传
     */
    public void getToken(Context mContext, boolean needLogin, GetTokenCallBack callBack) {
        // Passes the request to the host listener, which hands the token back through callBack;
        // needLogin is forwarded unchanged.
        if (mQlOptionsSDKGetTokenListener != null) {
            mQlOptionsSDKGetTokenListener.getToken(mContext, needLogin, callBack);
        }
    }

    /**
     * Stores the token without the comparison, logout or relogin that setToken performs.
     */
    public void setTokenValue(String token) {
        this.token = token;
    }

    /**
     * Answered by qqLoginSuccess or qqLoginFail; only the most recently registered listener is
     * notified.
     */
    public interface QqTradeLoginListener {
        void onQqLoginSuccess();
        void onQqLoginFail(String message);
    }

    /**
     * On market login failure only onHqLoginFail is called, even though the success steps run
     * afterwards.
     */
    public interface HqIsLoginListener {
        void onHqLoginSuccess();
        void onHqLoginFail(String message);
    }

    public enum FragmentPage {
        FRAGMENT_TRADE
    }
    /**
     * PAGE_POSITION, PAGE_ORDER, PAGE_SEARCH and PAGE_TRADE_QQ need a token and trade login; the
     * others jump once the market is connected.
     */
    public enum JumpPage {
        PAGE_POSITION,
        PAGE_ORDER,
        PAGE_SEARCH,    //查询
        PAGE_OPTIONAL,  //自选
        PAGE_QQHQ,      //行情
        PAGE_TRADE_QQ,  //交易
        PAGE_HOMEPAGE   //首页
    }
}
