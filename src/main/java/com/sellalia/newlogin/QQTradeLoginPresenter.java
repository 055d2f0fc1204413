/*
 * Runs the trade login and handles its replies. The constructor reads account types from the trade
 * config, picks the account type and registers for EventBus ResponseEvents. login records the
 * credentials, resolves the public IP (falling back to the local one) and sends a TradeLoginBean
 * through app.mTradeqqNet. Type 1 replies are repacked into a Message for the handler. When
 * useToken is set and the 146/1 step fails, a QLOptionsSDK token is exchanged for
 * "account|password" and login runs again. On success finishLogin copies the session fields into
 * app.qqAccountInfo and rewrites the saved-account slots.
 */
package com.sellalia.newlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.AccountTool;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.QueryIPUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQTradeLoginPresenter extends BasePresenterNew<QQTradeLoginView> {
    private static final String TAG =  QQTradeLoginPresenter.class.getSimpleName();

    /**
     * Keyed by the position of each entry in the config's 账号类型 value; only entry 0 is read, as the
     * default account type.
     */
    private SparseArray<KeyValue> keyValues = new SparseArray<>();
    /**
     * Fetched lazily from app in loadConfig.
     */
    private MIniFile tradeCfg = null;

    /**
     * The credentials of the current attempt, set by login; finishLogin copies them into
     * app.qqAccountInfo.mBasicInfo.
     */
    private String account;
    private String password;
    private String commandPassword;
    private int safeType;
    private int accountType;
    public Gson gson = new Gson();
    private Context context;
    public SPUtils spUtils;
    /**
     * Set by login when the account is empty; it decides whether a 146/1 failure fetches a token
     * instead of reporting the failure.
     */
    public boolean useToken = false;

    public QQTradeLoginPresenter(QQTradeLoginView view, Lifecycle lifecycle, Context context) {
        super(lifecycle);
        this.context = context;
        // loadConfig writes to app.spUtils, not to this.spUtils, so it can run before spUtils is
        // assigned.
        loadConfig();
        spUtils = SPUtils.getInstance(context);
        setView(view);
        registerEventBus();
    }


    /**
     * 加载系统配置
     */
    private void loadConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // 账号类型
        String mAccoutTypeString = tradeCfg.ReadString("login", "账号类型", "");
        // 安全方式
        String OnlinePage = tradeCfg.ReadString("login", "安全方式", "");
        app.fileVersion = tradeCfg.ReadString("base", "ver", "");

        L.i(TAG, "账号类型:" + mAccoutTypeString);
        L.i(TAG, "安全方式:" + OnlinePage);

        // The pipe is escaped because split takes a regex. An empty config value still yields one
        // empty entry, so index 0 exists.
        String[] accoutTypes = mAccoutTypeString.split("\\|");
        if (accoutTypes.length > 0) {
            for (int i = 0; i < accoutTypes.length; i++) {
                KeyValue keyValue = new KeyValue();
                STD.getValue(accoutTypes[i], 1, ',');
                // The type comes from field 2 of the comma-separated entry, as read by
                // STD.getValueInt.
                keyValue.type = STD.getValueInt(accoutTypes[i], 2, ',');
                STD.getValueInt(accoutTypes[i], 3, ',');
                keyValues.put(i, keyValue);
            }
        }
        // A saved "account_type_qq" wins, and -1 means none is saved. In that case the first
        // configured type is used.
        int accountType = app.spUtils.getInt("account_type_qq", -1);
        if (accountType == -1) {
            accountType = keyValues.get(0).type;
        }
        this.accountType = accountType;
    }

    /**
     * 移除已保存的同名账号后重新保存当前账号
     */
    private void removeOldAccount() {
        Account accountBean;
        // The slots scanned run from QQ_Account0 through QQ_Account{COUNTQQ} inclusive. Only the
        // first slot whose name matches is cleared.
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            accountBean = AccountTool.getUser(gson, spUtils, "QQ_Account" + i);
            if (accountBean != null) {
                if (TextUtils.equals(accountBean.accName, this.account)) {
                    AccountTool.clearUser(spUtils, "QQ_Account" + i);
                    break;
                }
            }
        }
        // Example: with COUNTQQ 2 and the account in slot 1, slot 1 is cleared, the account is
        // saved to QQ_Account3 and the stored counter becomes 3. Cleared slots are not compacted.
        saveAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void saveLoginTime() {
        Date nowTime = new Date();
        // Formats the time in the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(nowTime);
        L.e("当前时间：" + date);
        app.spUtils.putString("login_time_qq", "" + date);
    }

    /**
     * 保存账号信息
     */
    private void saveAccount() {
        // The counter is incremented before the save, so the account goes into a fresh slot
        // numbered after all earlier ones.
        app.COUNTQQ++;
        Account accountBean = new Account();
        String user = this.account;
        String pwd = this.password;

        accountBean.accName = user;
        accountBean.accPwd = pwd;
        List<AccountInfo.StockHolderInfo> lst = app.qqAccountInfo.gdzhList;
        // Each shareholder account (gdzh) from the login response becomes a Shares entry. gdzhList
        // must be non-null here.
        for (AccountInfo.StockHolderInfo sholderInfo : lst) {
            String staNo = sholderInfo.gdzh;
            Shares shares = new Shares();
            shares.shaName = staNo;
            accountBean.lst.add(shares);

        }
        AccountTool.saveUser( accountBean, gson, spUtils,"QQ_Account" + app.COUNTQQ);
    }

    /**
     * 登陆后的工作
     */
    private void finishLogin() {
        app.isTradeLogin = true;

        app.qqAccountInfo.mBasicInfo.safeType = safeType;
        app.qqAccountInfo.mBasicInfo.accountType = accountType;
        app.qqAccountInfo.mBasicInfo.PassWord = password;
        app.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
        app.spUtils.putString("account_qq", this.account);

        // The session fields are set first, then the saved-account list is rewritten.
        removeOldAccount();
        saveLastTime();
        saveLoginTime();
    }

    private void saveLastTime() {
    }


    // 类型 keyvalue
    private class KeyValue {
        public int type;// 账号类型id
    }

    public void registerEventBus(){
        // The guard prevents the exception greenrobot EventBus throws when the same subscriber
        // registers twice. The presenter stays registered until unregisterEventBus is called.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus(){
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void initTradeNet(){
        // Connects using the saved addresses, narrowed to the one containing the saved selection
        // when one matches.
        List<String> addresses = app.spUtils.getArray("addr_trade_qq");
        String address = app.spUtils.getString("select_addr_trade_qq");
        app.initQqTradeNet(filterAddress(addresses, address));
    }


    /**
     * Runs on the main thread and calls handleMessage directly, so replies are handled at once and
     * never queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int what = event.getType();
        int result = event.getResult();
        Object obj = event.getObj();
        Message msg = new Message();
        // The args are swapped. msg.arg2 carries the event's arg1 (146 or 108) and msg.arg1 its
        // arg2, and the handler tests them in that order.
        msg.arg1 = event.getArg2();
        msg.arg2 = event.getArg1();
        msg.obj = obj;
        msg.what = result;
        // Events of any other type are ignored.
        if (what == 1) {
            handler.handleMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 102://返回错误
                    // A failed 146/1 step with useToken fetches a token and exchanges it. If the
                    // token is empty, nothing is sent and the view is not told. Without useToken,
                    // msg.obj must be a String message.
                    if (msg.arg2 == 146 && msg.arg1 == 1) {
                        if (useToken) {
                            QLOptionsSDK.getInstance().getToken(context, true, token -> {
                                if (!StringUtils.isEmpty(token)) {
                                    requestToken(token);
                                }
                            });

                        } else {
                            getView().qqLoginFail((String) msg.obj);
                        }
                    } else if (msg.arg2 == 108 && msg.arg1 == 151) {

                        getView().qqLoginFail("token无效或已过期");
                    }
                    break;
                case 100://返回正确数据
                    // Success of the 146/0 step chains a login with app.hrPwd and app.hrUser. Note
                    // that the password comes first.
                    if (msg.arg2 == 146 && msg.arg1 == 0) {
                        login(app.hrPwd,app.hrUser);
                    } else if (msg.arg2 == 146 && msg.arg1 == 1) {
                        finishLogin();
                        getView().qqLoginSuccess();
                    } else if (msg.arg2 == 108 && msg.arg1 == 151) {
                        if (msg.obj instanceof MDBFNew) {
                            MDBFNew mdbf = (MDBFNew) msg.obj;
                            // 格式为 账号|密码
                            String userIdAndPwd = mdbf.getString(1961);
                            if (!StringUtils.isEmpty(userIdAndPwd) && userIdAndPwd.contains("|")) {
                                account = userIdAndPwd.substring(0, userIdAndPwd.indexOf('|'));
                                password = userIdAndPwd.substring(userIdAndPwd.indexOf('|') + 1);
                                login(password,account);
                            } else {
                                getView().qqLoginFail("token无效或已过期");
                            }
                        }
                    }
                    break;
            }
        }
    };

    private void requestToken(String token) {
        L.i(TAG, " token received");
            // Sends nothing when the trade net is not initialised, leaving the login unanswered.
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.sendStringRequest(108,
                        151, StringUtils.isEmpty(token) ? "empty" : token);
        }
    }

    public void login(String password,String account) {
        // An empty account marks a token login. The 146/1 failure branch in the handler depends on
        // this flag.
        useToken = StringUtils.isEmpty(account);
        this.password = password;
        this.account = account;
        this.commandPassword = "123456";
        this.safeType = 0;
        // The IP lookup is asynchronous. doLogin runs in a callback with the captured arguments,
        // and accountType is read only when that callback fires.
        QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
            @Override
            public void doFailure() {
                doLogin(account, password, accountType, NetUtils.getLocalIpAddress());

            }

            @Override
            public void doSuccess(String ip) {
                doLogin(account, password, accountType, ip);
            }
        });
    }

    private void doLogin(String account, String pass, int mAccountType, String ip) {
        L.d(TAG, "User:" + account + ",mAccountType:" + mAccountType);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        // With no account or password, a blank bean is sent. type, att and market keep their
        // defaults, which the server side of the token flow receives.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(pass)) {
            tradeLoginBean.account = "";
            tradeLoginBean.tradePwd = "";
            tradeLoginBean.phone = "";
            tradeLoginBean.ip = "";
            tradeLoginBean.mac = "";
            tradeLoginBean.imei = "";
            tradeLoginBean.imsi = "";
            tradeLoginBean.iccid = "";
            tradeLoginBean.lineNumber = "";
            tradeLoginBean.version = "";
            tradeLoginBean.code_yyb = "";
            tradeLoginBean.phoneOs = "";
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
            tradeLoginBean.fileVersion = "";

        } else {
            tradeLoginBean.type = mAccountType;
            tradeLoginBean.att = 6;
            tradeLoginBean.market = 0;
            tradeLoginBean.account = account;
            tradeLoginBean.tradePwd = pass;
            tradeLoginBean.phone = app.spUtils.getString("phone");
            tradeLoginBean.ip = ip;
            tradeLoginBean.mac = NetUtils.getLocalMacAddress(context);
            tradeLoginBean.imei = NetUtils.getIMEI(context);
            tradeLoginBean.imsi = NetUtils.getIMSI(context);
            tradeLoginBean.iccid = NetUtils.getICCID(context);
            tradeLoginBean.lineNumber = NetUtils.getLineNumber(context);
            tradeLoginBean.version = app.ql_version;
            tradeLoginBean.code_yyb = app.yybCode;
            // Example: a device model "X1" on release 13 sends "X1,13".
            tradeLoginBean.phoneOs = android.os.Build.MODEL + "," + Build.VERSION.RELEASE;
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
            tradeLoginBean.fileVersion = app.fileVersion;
        }

        // The bean is saved under "qqlogin_info" even when no connection exists to send it.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.login(tradeLoginBean);
        }
        app.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));

    }

    /**
     * 过滤服务器地址，去除所配地址以外的地址
     */
    private List<String> filterAddress(List<String> source, String filter) {
        // Example: for source ["a:1","b:2"] and filter "b", the result is ["b:2"]. An empty
        // filter, or no match, returns the source list itself.
        List<String> target = new ArrayList<>();
        if (!TextUtils.isEmpty(filter)) {
            for (String str : source) {
                if (str.contains(filter)) {
                    target.add(str);
                    break;
                }
            }
        }
        if (target.size() == 0) {
            return source;
        }
        return target;
    }
}
