/*
 * Runs the certification login over a Netty connection and reports the result to an ICertView.
 * reconnectNetty or login picks the connection and sends the login if it is already connected;
 * otherwise the login goes out when onAttestationEvent sees flag 108. A success reply stores the
 * passport, the user and the node addresses, tells the view, then fetches the switch configuration
 * over HTTP. A failure goes straight to the view or is retried through handleLoginFail, depending
 * on failFast and failCount.
 */
package com.sellalia.newlogin;

import android.text.TextUtils;
import android.util.Base64;

import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.LoginInfo;
import com.sellalia.common.bean.SwitchBean;
import com.sellalia.common.bean.SwitchUtil;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.router.ARouterUtils;
import com.sellalia.update.http.IRequestCallback;
import com.sellalia.update.http.OkHttpRequestManager;
import com.sellalia.utils.Base64Util;
import com.sellalia.utils.L;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.SPUtils;

/**
 * 登录认证：认证通过后，连接行情登录
 */

public class CertLoginPresenter extends BasePresenterNew<ICertView> {
    private static final String logTag = "CertLoginPresenter";
    private OptHqNettyNet nettyNet;
    /**
     * Broker ids 40001 and 3000 log in with an account, meaning phone and password. All other
     * brokers send only the broker code.
     */
    private boolean useAccountLogin = app.mConfigInfo.getQsid() == 40001 || app.mConfigInfo.getQsid() == 3000;
    /**
     * Counts the failures passed to handleLoginFail. Nothing here resets it.
     */
    private int failCount;
    private boolean hqLoginMode = false;
    /**
     * Set by the three-argument constructor when isLoginHq is 1. In that case every failure is
     * reported without a retry.
     */
    private boolean failFast = false;

    /**
     * Leaves failFast false, so failures retry through handleLoginFail.
     */
    public CertLoginPresenter(ICertView view, Lifecycle lifecycle) {
        super(lifecycle);
        setView(view);
    }

    private void applySwitchConfig(String json) {
        // With no JSON, the current settings are kept.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            Gson gson = new Gson();
            SwitchBean switchBean = gson.fromJson(json, SwitchBean.class);
            boolean isRegister = SwitchUtil.isRegistration(switchBean);
            boolean isSHBestPrice = SwitchUtil.isSHBestprice(switchBean);
            app.mConfigInfo.setFeatureEnabled(isRegister);
            app.mConfigInfo.setFundRequired(isSHBestPrice);
            app.mConfigInfo.setWebUrl(SwitchUtil.getH5Page(switchBean, 0, 1));
            if (switchBean.getCommon() != null) {
                app.mConfigInfo.setPasswordNotice(switchBean.getCommon().getPasswordNotice());
                app.mConfigInfo.setAccountList(switchBean.getCommon().getServiceComplaints());
            }
            // Brokers 35 and 45 take extra page URLs from the same switch data.
            if (app.mConfigInfo.getQsid() == 35) {
                app.mConfigInfo.setQsUrl(SwitchUtil.getH5Page(switchBean, 0, 0));
                app.mConfigInfo.setTradeUrl(SwitchUtil.getH5Page(switchBean, 0, 1));
            } else if (app.mConfigInfo.getQsid() == 45) {
                app.mConfigInfo.setSettingUrl(SwitchUtil.getH5Page(switchBean, 0, 1));
            }
        } catch (Exception e) {
            // Any exception is only logged, so settings applied before it stay in place.
            L.e(e.getMessage());
        }

    }

    private void notifyCertFail(String msg) {
        if (getView() != null) {
            getView().certFail(msg);
        }
    }

    /**
     * 只带券商代码认证
     */
    private void loginWithQsdm() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.qsdm = app.mConfigInfo.getQsid();
        GlobalNetProcess.sendLogin(nettyNet, loginInfo);
    }

    /**
     * 账号认证
     */
    private void loginWithUserInfo() {
        //部分券商使用手机号登录
        LoginInfo loginInfo = new LoginInfo();
        // The credentials from the view take priority; the account service is asked only when the
        // view returns null.
        UserInfo userInfo = getView().getUserInfo();
        if (userInfo != null) {
            loginInfo.phone = userInfo.phone;
            loginInfo.password = userInfo.password;
        } else {
            //从帐户服务中取用户名和密码
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(new CertLoginConsumer(loginInfo));
        }
        // The broker code is set in both branches. When the router finds no account service, phone
        // and password are not filled here.
        loginInfo.qsdm = app.mConfigInfo.getQsid();
        GlobalNetProcess.sendLogin(nettyNet, loginInfo);
    }

    private void fetchConfig() {
        OkHttpRequestManager.getInstance().get(app.mConfigInfo.getSwitchUrl(), new IRequestCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    if (!TextUtils.isEmpty(json)) {
                        applySwitchConfig(json);
                        // The raw JSON is Base64-encoded and stored under config_info, the key
                        // that the fallback paths read back.
                        SPUtils.getInstance(app.getContext()).putString("config_info", Base64Util.encode(json));
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                    // An exception while applying or saving falls back to the string stored under
                    // config_info.
                    String txt = SPUtils.getInstance(app.getContext()).getString("config_info");
                    applySwitchConfig(txt);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                L.e(e.getMessage());
                // A failed request also applies the string stored under config_info.
                // applySwitchConfig ignores it when it is empty.
                String txt = SPUtils.getInstance(app.getContext()).getString("config_info");
                applySwitchConfig(txt);
            }
        }, app.getContext());
    }

    @Override
    public void onAttestationEvent(int flag, int cmd, int arg2, int arg3, Object data, LiveEventBusInfo info) {
        // Flag 108 triggers the login that reconnectNetty leaves pending when the connection was
        // not yet up.
        if (flag == 108) {
            if (useAccountLogin) {
                loginWithUserInfo();
            } else {
                loginWithQsdm();
            }
        } else if (flag == 109) {
            if (hqLoginMode) {
                notifyCertFail("登录失败!");
            } else {
                handleLoginFail("认证失败");
            }
        } else if (flag == 100) {
            // Only a 144 reply with arg2 equal to 5 or 6 counts as success. Other flag-100 events
            // are ignored, and so is a success whose data is not an MDBF.
            if (cmd == 144 && (arg2 == 6 || arg2 == 5)) {
                L.i(logTag, "[144,5]认证成功");
                if (data instanceof MDBF) {
                    MDBF mdbf = (MDBF) data;
                    app.passport = mdbf.getString(71);
                    app.ql18User = mdbf.getString(85);
                    String addrs = mdbf.getString(36);    //节点信息
                    // The addresses are saved before certSuccess runs, so the view's next step
                    // starts only after the lists are updated.
                    AddrManager.getInstance().saveAddrs(addrs);
                    if (getView() != null) {
                        getView().certSuccess();
                    }
                    //登录后获取开关状态
                    fetchConfig();
                }
            }
        } else if (cmd == 144 && (arg2 == 6 || arg2 == 5)) {    //收到认证错误的回调
            // Any other flag with cmd 144 and arg2 equal to 5 or 6 is an error reply. A payload
            // that is not a String gives an empty message.
            String errorStr = "";
            if (data instanceof String) {
                errorStr = (String) data;
            }
            if (hqLoginMode) {
                notifyCertFail(errorStr);
            } else {
                if (getView() != null) {
                    getView().showErrorMessage(errorStr);
                }
                // The view shows the error before the retry or the failure report happens.
                handleLoginFail(errorStr);
            }
        }
    }

    public void reconnectNetty() {
        initNettyNet();
        // When not connected, this only fetches the net, and the login is sent later on flag 108.
        // When connected, the login goes out directly, of the kind useAccountLogin picks.
        if (nettyNet == null || !nettyNet.isConnected()) {
            nettyNet = NettyManager.getInstance().getAttestationNet();
        } else if (useAccountLogin) {
            loginWithUserInfo();
        } else {
            loginWithQsdm();
        }
    }

    public void login() {
        initNettyNet();
        // Unlike reconnectNetty, a connected net always gets the account login, whatever
        // useAccountLogin says.
        if (nettyNet == null || !nettyNet.isConnected()) {
            reconnectNetty();
        } else {
            loginWithUserInfo();
        }
    }

    private void handleLoginFail(String err) {
        if (failFast) {
            notifyCertFail(err);
            return;
        }
        // The post-increment compares the old count. Failures with counts 0 to 5 reconnect, giving
        // six retries. The seventh failure is reported to the view and the config is refetched,
        // and as the count keeps growing, every later failure is reported too.
        if (failCount++ > 5) {
            notifyCertFail(err);
            fetchConfig();
        } else {
            reconnectNetty();
        }
    }

    private void initNettyNet() {
        // Looks up the type-1 net from NettyManager and replaces whatever nettyNet held.
        nettyNet = (OptHqNettyNet) NettyManager.getInstance().getHqNetByType(1);
    }

    public CertLoginPresenter(ICertView view, Lifecycle lifecycle, int isLoginHq) {
        super(lifecycle);
        setView(view);
        // Only isLoginHq equal to 1 enables failFast; any other value behaves like the
        // two-argument constructor.
        if (isLoginHq == 1) {
            failFast = true;
        }
    }
}
