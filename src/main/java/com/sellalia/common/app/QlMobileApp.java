/*
 * Holds process-wide app state in one lazily created singleton. That state covers the quote,
 * trade, message and certificate connections and their address arrays, login and reconnect flags,
 * account figures, watchlist entries and UI switches. init records the environment and calls
 * initBasicData, which starts Realm and Stetho, rebuilds the stored address lists from that
 * environment's keys, creates the certificate connection and writes default settings and watchlist
 * data. The later init*Net methods take address lists, in most cases narrow them to a saved choice
 * through getAddrList, and hand them to new connection objects. Settings come from .cfg and .ini
 * files through MIniFile; the trade, quote and futures trade readers are cached and the others are
 * rebuilt on each call.
 */
package com.sellalia.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalia.R;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.RequestCacheBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.bean.ZxStockInfoOld;
import com.sellalia.common.net.GlobalNet;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeQhNet;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.receiver.NetworkChangedReceiver;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.ActivityManagerUtil;
import com.sellalia.db.RealmHelperImpl;
import com.sellalia.manager.DataManager;
import com.sellalia.manager.PreferenceHelperImpl;
import com.sellalia.manager.RequestHelperImpl;
import com.sellalia.newlogin.AddrManager;
import com.sellalia.newlogin.CertHqLoginUtil;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.uphyca.stetho_realm.RealmInspectorModulesProvider;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.EncodingUtils;
import org.litepal.LitePalApplication;

public class QlMobileApp {
    /**
     * Set only in initBasicData; every asset reader, getter and preference lookup below uses it,
     * so init must have run before any of them.
     */
    private Context mContext;
    private QlMobileApp() {
    }

    public Activity mainActivity;

    public IOptHqNetty mHqNet;
    public IOptHqNetty mHqNet1;
    public IOptHqNetty mHqNet2;
    public TradeGpNet mTradegpNet;

    public TradeQhNet mTradeqhNet;
    public TradeQqNet mTradeqqNet;
    public IOptHqNetty mMessageNet;
    public GlobalNet mCertifyNet;

    public SPUtils spUtils;

    public ConnectAddress mConnectAddress;

    //行情地址
    public String[] mAddress_hq;
    public int mAddrNum_hq;

    public String[] mAddress_GP;
    public int mAddrNum_GP;

    //期货交易地址
    public String[] mAddress_QH;
    public int mAddrNum_QH;

    public String[] mAddress_QQ;
    public int mAddrNum_QQ;

    public String[] mAddress_message;
    public int mAddrNum_message;

    public String[] mAddress_Certify;
    public int mAddrNum_Certify;

    public String GpIp;
    public String RzIp;
    public String HqIp;
    public String QqIp;
    public String httpIp_XWTT = "HttpIp_XWTT";//资讯地址
    public String httpIp_QQBXY = "HttpIp_QQBXY_Menu";//期权宝学院地址
    public String httpIp_QQTrade = "HttpIp_QQTrade";//期权交易地址
    public String httpIp_CheckPhone = "HttpIp_CheckPhone";//号码归属查询
    public String httpIp_External_Browser = "HttpIp_External_Browser";//打开浏览器
    public String httpIp_sq = "HttpIp_SQ";
    public String httpIp_Notice = "HttpIp_Notice";//公告
    private boolean IsDebug = true;

    private static final String CONFIGPATH = "qlmobile.cfg";
    private static final String TRADEPATH = "trade.cfg";
    public static final String TRADECFG = "trade_server.ini";//交易服务器配置文件
    private static final String TRADEZTPATH = "trade_zhongtai.cfg";
    private static final String HQPATH = "hq_server.ini";//行情服务器配置文件
    public static final String FUTURES_INI = "futures.ini";//期货行情服务器配置文件
    public static final String FUTURES_TRADE_INI = "futures_trade.ini";//期货交易服务器配置文件
    public static final String HQ_LIST_INI = "gphqlist.ini";//股票行情列表配置文件
    public static final String PLEDGED_INI = "pledged.cfg";
    public static final String COMMON_CONFIG_CFG = "common_config.cfg";
    /**
     * Bounded request caches shared through static fields, 48 entries each, for the option and
     * stock sides.
     */
    public static final ArrayBlockingQueue<RequestCacheBean> mQqCacheBeanList = new ArrayBlockingQueue<>(48);
    public static final ArrayBlockingQueue<RequestCacheBean> mGpCacheBeanList = new ArrayBlockingQueue<>(48);
    public List<Activity> mActivityList = new ArrayList<Activity>();

    private static QlMobileApp mQlMobileApp;
    public String IMEI = "NoPermissionGetIMEI";
    public String IMSI = "NoPermissionGetIMSI";
    public String ICCID = "";
    private DataManager dataManager;
    public String LINENUMBER = "";

    public String echoInfo;
    public long lastTimeQQ = 0L;
    public long lastTimeGP = 0L;
    public boolean IsQQTimeOut = false;
    public boolean IsGPTimeOut = false;
    public boolean IsBackground = false;
    // 是否显示 重要通告
    public boolean IsShowImportNotice = false;
    public boolean IsShowRiskTip = false;
    public boolean qqSdxEnable = true;
    public boolean gpSdxEnable = true;
    public int openFlavor;
    public int environmentName;//0-生产 ，1-仿真，2-测试
    public String fieldPMDTxt;
    public static boolean isMove;
    public static boolean isShow;
    public static byte queryCodeType;
    public boolean isTradeLogin = false;
    public boolean isqqReconnect = true;
    public boolean isGpLogin = false;
    public boolean isgpReconnect = true;
    public boolean isFuturesLogin = false;
    public List<StockPosition> lstStock = new ArrayList<>();
    public int position = 0;
    public int COUNTQQ = 0;
    public int COUNTGP = 0;
    public String notificationMsg;
    public AccountInfo qqAccountInfo = new AccountInfo();
    public AccountInfo gpAccountInfo = new AccountInfo();

    public String passport = "";

    // 是否为sdk
    public boolean isSdk;

    public TMenu mTMenu = new TMenu();
    public List<StockInfo> mStockInfos = new ArrayList<>();
    public List<TrendInfo> mTrendInfos = new ArrayList<>();
    public ArrayList<KLineInfo> mKLineInfo = new ArrayList<>(); //k线数据
    public KLineData kLineData = new KLineData();

    public ArrayList<ZxStockInfo> mZxStockInfos = new ArrayList<>();
    public String QQZJZH = "";
    public String GPZJZH = "";
    public boolean isPurchase = true;
    public boolean isMarket = true;

    public String ProgressTimeQQ = "30"; //期权登录超时时间
    public String ProgressTimeGP = "30"; //股票登录超时时间
    public String fileVersion = " ";

    /**旧版自选股数据结构*/
    public List<ZxStockInfoOld> mZxStockInfosOld = new ArrayList<>();
    public String yybCode = " ";
    public int pkgNum = 5;
    public String ql_about_version;
    public String ql_version;

    /**
     * 持仓相关
     */
    public String dishPrice = "";

    //登录经纪人信息
    public BrokersInfo mBrokersInfo = null;

    public int LoginWay = 0;
    private MIniFile mTradeIniFile = null;
    private MIniFile mHqIniFile = null;
    private MIniFile mFuturesIni = null;
    public boolean isForTxbj = false;

    public boolean isKCB_CYBGG = false;
    public boolean isShowUW = false;
    public boolean isShowPHFS = true;//是否显示排夯分时
    public boolean isUpdate = false;
    //保存app的各个页面的名字
    public List<String> activityClassNames = new ArrayList<>();

    /**用户名保存**/
    public String ql18User = "";
    public String ql18FinalUser = "";

    /* 推荐码 */
    public String referralCode = "";
    public int loginFromPage = 0;

    private final CertHqLoginUtil mCertHqLoginUtil = new CertHqLoginUtil();
    /*
        短信发送次数
     */
    public int sendSMSNum = 0;

    public boolean isFirstLoadZx = true;

    public boolean isNetty;//是否使用netty


    public ConcurrentHashMap<String, Integer> qqAddressMap = new ConcurrentHashMap<>();
    public ConcurrentHashMap<String, Integer> gpAddressMap = new ConcurrentHashMap<>();

    //隐私协议勾选
    public boolean isLoginPrivacyChecked = false;
    //账号
    public String hrUser="";
    //密码
    public String hrPwd="";

    public boolean isGrayView = false;
    public boolean hasInitARouter = false;
    //可取资金
    public String kqzj = "0";
    //股票资产
    public String stockZZC = "0";
    //股票市值
    public String stockZSZ = "0";



    /**
     * Synchronized on the class, so two threads calling this for the first time still get one
     * instance; once created it is never replaced.
     */
    public synchronized static QlMobileApp getInstance() {
        if (mQlMobileApp == null) {
            mQlMobileApp = new QlMobileApp();
        }
        return mQlMobileApp;
    }

    /**
     * Must be called before init: init reads isSdk to decide whether to register the network
     * listener, and initMessageNet and initHqNet branch on isNetty.
     */
    public void setEnvir(String qlAboutVersion, String qlVersion, int environmentName, boolean isNetty, boolean isSdk, int openFlavor) {
        this.ql_about_version = qlAboutVersion;
        this.ql_version = qlVersion;
        this.environmentName = environmentName;
        this.isNetty = isNetty;
        this.isSdk = isSdk;
        this.openFlavor = openFlavor;
    }

    /**
     *
     * @param context
     * @param environmentName 0-生产 ，1-仿真，2-测试
     */
    public void init(Context context, int environmentName) {
        this.environmentName = environmentName;
        initBasicData(context,environmentName);

        // The context is cast to Application, so callers must pass the application context or the
        // cast throws ClassCastException.
        Foreground.register((Application) context);
        // Only SDK builds register the connectivity receiver from here.
        if(isSdk){
            initOther(context);
        }
    }


    /**
     * 进入 SDK 交易主界面
     */
    public void EntrySdkHomePage(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }
    public void initOther(Context context) {
        registerNetListener(context);

    }

    /**
     * IsDebug starts true; initARouter reads it to decide whether ARouter.openDebug runs.
     */
    public void IsPrintLog(boolean b){
        IsDebug = b;
    }
    public boolean getIsDebug(){
        return IsDebug;
    }

    /**
     * showdebug picks the key names handed to AddrManager: 0 uses the plain keys, 1 the "Fz" keys
     * and 2 the "Test" keys. Any other value leaves the four server key names unchanged, which on
     * a first call means null. Only the test environment also swaps four of the http keys; the
     * other three http keys keep their field defaults in every environment.
     */
    public void initBasicData(Context context,int showdebug){
        // initRealm uses the context it is passed, but everything after mContext is assigned
        // depends on that field.
        initRealm(context);
        mContext = context;
        if (showdebug == 0) {
            RzIp = "RzIp";
            HqIp = "HqIp";//行情
            QqIp = "QqIp";//期权
            GpIp = "GpIp";//股票
        } else if (showdebug == 1) {
            RzIp = "RzIpFz";
            HqIp = "HqIpFz";
            QqIp = "QqIpFz";
            GpIp = "GpIpFz";
        } else if (showdebug == 2) {
            //测试环境
            RzIp = "RzIpTest";
            HqIp = "HqIpTest";
            QqIp = "QqIpTest";
            GpIp = "GpIpTest";
            httpIp_XWTT = "HttpIp_XWTT_Test";
            httpIp_QQBXY = "HttpIp_QQBXY_Menu_Test";
            httpIp_QQTrade = "HttpIp_QQTrade_Test";
            httpIp_CheckPhone = "HttpIp_CheckPhone_Test";
        }
        spUtils = SPUtils.getInstance(mContext);
        // Each stored address array is emptied before mergeAddrs fills it again, so addresses from
        // an earlier run or another environment do not carry into this one.
        spUtils.clearArray("addr_attestation");
        spUtils.clearArray("addr_hq");
        spUtils.clearArray("addr_trade_qq");
        spUtils.clearArray("addr_trade_gp");
        spUtils.clearArray("addr_http_xwtt");
        spUtils.clearArray("addr_http_qqbxy");
        spUtils.clearArray("addr_http_qqtrade");
        spUtils.clearArray("addr_http_checkphone");
        spUtils.clearArray("addr_http_external_browser");
        spUtils.clearArray("addr_http_sq");
        spUtils.clearArray("addr_http_notice");

        AddrManager.getInstance().mergeAddrs("addr_attestation", RzIp);
        AddrManager.getInstance().mergeAddrs("addr_hq", HqIp);
        AddrManager.getInstance().mergeAddrs("addr_trade_qq", QqIp);
        AddrManager.getInstance().mergeAddrs("addr_trade_gp", GpIp);

        AddrManager.getInstance().mergeAddrs("addr_http_xwtt", httpIp_XWTT);
        AddrManager.getInstance().mergeAddrs("addr_http_qqbxy",httpIp_QQBXY);
        AddrManager.getInstance().mergeAddrs("addr_http_qqtrade", httpIp_QQTrade);
        AddrManager.getInstance().mergeAddrs("addr_http_checkphone", httpIp_CheckPhone);
        AddrManager.getInstance().mergeAddrs("addr_http_external_browser", httpIp_External_Browser);
        AddrManager.getInstance().mergeAddrs("addr_http_sq", httpIp_sq);
        AddrManager.getInstance().mergeAddrs("addr_http_notice", httpIp_Notice);

        // Must follow the merges above, because initCertifyNet builds its address array from the
        // "addr_attestation" list they fill.
        initCertifyNet();

        // initTxbjFiled and initHybjFiled write their lists only on the first run; initZxData
        // needs spUtils, which is set above.
        initTxbjFiled();
        initHybjFiled();
        initZxData();

        LitePalApplication.initialize(mContext);
        mConnectAddress = new ConnectAddress();

        //设置默认值
        if(TextUtils.isEmpty(spUtils.getString("SETTING_LOGIN_TIME"))){
            spUtils.putString("SETTING_LOGIN_TIME", mContext.getResources().getString(R.string.thirty_minute_exit));
        }
        if(TextUtils.isEmpty(spUtils.getString("POSITION_FILTER_SETTINGS"))){
            spUtils.putString("POSITION_FILTER_SETTINGS", mContext.getResources().getString(R.string.keep_one_day));
        }

        // 初始化 k 线设置数据
        String leftData =  spUtils.getString("k_setingdata");
        // is_pingcang is reset to false on every start, while the k-line settings are written, as
        // a default KLineSettingInfo serialized by Gson, only when no value is stored yet.
        spUtils.putBoolean("is_pingcang", false);
        if(leftData ==null || leftData.isEmpty()){
            spUtils.putString("k_setingdata",new Gson().toJson(new KLineSettingInfo()));
        }

        // Both switches read the "enable" key of qlmobile.cfg; only a value of 1 turns them on,
        // and a missing key reads as 0.
        isKCB_CYBGG = getMIniFile().ReadInt("isKCB_CYBGG", "enable", 0) == 1;
        isShowUW = getMIniFile().ReadInt("isShowUW", "enable", 0) == 1;

        // 初始化 排夯分时是否显示
        isShowPHFS = spUtils.getBoolean("show_ph_fs",true);

        // Emptied on each init so addActivityClassName and currentPageIsInQQ work only on names
        // registered after this start.
        activityClassNames.clear();

        isLoginPrivacyChecked = spUtils.getBoolean("login_privacy_checked", false);
    }

    /**
     *  初始化realm数据库
     */
    public void initRealm(Context context) {
        SPUtils.getInstance(context);
        Realm.init(context);
        RealmInspectorModulesProvider provider = RealmInspectorModulesProvider.builder(context)
                .withDeleteIfMigrationNeeded(true).build();

        Stetho.initialize(Stetho.newInitializerBuilder(context)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(context))
                .enableWebKitInspector(provider).build());
        dataManager = new DataManager(new RequestHelperImpl(), new PreferenceHelperImpl(context), new RealmHelperImpl());
    }

    /**
     *关闭所有Activity
     */
    public void clearActivityList() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        mActivityList.clear();
    }

    /**退出app*/
    public void ExitApp() {
        // Activities are finished first so they close before the process ends.
        clearActivityList();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
        ForegroundServiceUtil.Companion.setSwitchedToBackground(true);
    }

    /**
     * Joins three sections with ';': the HqIp section as type 1, QqIp as type 2 and RzIp as type
     * 6, all read from qlmobile.cfg.
     */
    public String getAddresWithName(){
        StringBuilder sb = new StringBuilder();

        appendAddressString("HqIp", "addr", sb, "1");
        sb.append(";");

        appendAddressString("QqIp", "addr", sb, "2");
        sb.append(";");

        appendAddressString("RzIp", "addr", sb, "6");
        return sb.toString();
    }


    /**
     * Reads "num" from the section and then entries ip1 to ipN. sort and ip are what STD.getValue
     * returns for positions 1 and 2 of each '|'-separated entry. An entry with an empty sort gets
     * no "addrN=" prefix. Example with type "1" and num 2, where entry 1 gives sort S1 and ip I1
     * and entry 2 gives an empty sort and ip I2: the output is "type=1,addr1=S1|I1|1,I2|1". With
     * num 0 only "type=1," is appended.
     */
    private void appendAddressString(String section, String key, StringBuilder out ,String type) {

        MIniFile iniFile = getQLMobileMIniFile();
        int num = iniFile.ReadInt(section, "num", 0);

        out.append("type=");
        out.append(type);
        out.append(",");
        for (int i = 0; i < num; i++) {
            String temp = iniFile.ReadString(section, "ip" + (i + 1), "");
            String sort = STD.getValue(temp, 1, '|');
            String ip = STD.getValue(temp, 2, '|');
            String name = key+(i+1);

            if(!TextUtils.isEmpty(sort)) {
                out.append(name);
                out.append("=");
                out.append(sort);
                out.append("|");
            }
            out.append(ip);
            out.append("|");
            out.append("1");

            if (i != (num - 1)) {
                out.append(",");
            }
        }
    }

    /**
    * 注册网络改变监听器
    * */
    public void registerNetListener(Context context){
        // Each call creates and registers another receiver instance; the action string is the
        // connectivity-change broadcast, written out directly.
        NetworkChangedReceiver myReceiver = new NetworkChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(myReceiver,filter);
    }



    /**
     * Assigned only by initQlmobileCfg; isYSAgree reads it.
     */
    public ConfigInfo mConfigInfo;

    /**
    * 初始化qlmobile.cfg文件
    * */
    public void initQlmobileCfg(){
        mConfigInfo = new ConfigInfo(this);
    }


    /**
     * Builds a new MIniFile from the qlmobile.cfg asset on every call; getQLMobileMIniFile reads
     * the same asset the same way.
     */
    public MIniFile getMIniFile() {
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(mContext, QlMobileApp.CONFIGPATH));
        return miniFile;
    }

    public MIniFile getTradMIniFile() {
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(mContext, QlMobileApp.TRADEPATH));
        return miniFile;
    }

    public MIniFile getTradZtMIniFile() {
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(mContext, QlMobileApp.TRADEZTPATH));
        return miniFile;
    }

    public MIniFile getCommonConfigFile() {
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(mContext, QlMobileApp.COMMON_CONFIG_CFG));
        return miniFile;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Read from the asset once and then cached; nothing in this class clears it, so later calls
     * return the same object.
     */
    public MIniFile getHqCfg(){
        if (mHqIniFile == null) {
            mHqIniFile = new MIniFile();
            String str = mHqIniFile.getFromAssets(mContext,QlMobileApp.HQPATH);
            mHqIniFile.setData(str);
        }
        return mHqIniFile;
    }

    /**
     * Unlike getFuturesTradeCfg, this reads futures.ini from the asset on every call.
     */
    public MIniFile getFuturesCfg(){
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(mContext, QlMobileApp.FUTURES_INI));
        return miniFile;
    }

    /**
     * Cached after the first read, like getHqCfg, with no reset in this class.
     */
    public MIniFile getFuturesTradeCfg(){
        if (mFuturesIni == null) {
            mFuturesIni = new MIniFile();
            String str = mFuturesIni.getFromAssets(mContext, QlMobileApp.FUTURES_TRADE_INI);
            mFuturesIni.setData(str);
        }
        return mFuturesIni;
    }

    public  MIniFile getStockHqCfg(){
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(mContext, QlMobileApp.HQ_LIST_INI));
        return miniFile;
    }

    public  MIniFile getQLMobileMIniFile(){
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(mContext, QlMobileApp.CONFIGPATH));
        return miniFile;
    }

    public MIniFile getPledgedIniFile() {
        MIniFile miniFile = new MIniFile();
        miniFile.setData(miniFile.getFromAssets(mContext, QlMobileApp.PLEDGED_INI));
        return miniFile;
    }

    /**
     * Returns the "qsdm" value of the "login" section, or 0 when it is missing.
     */
    public int getQSIDFromMIniFile() {
        MIniFile miniFile = getMIniFile();
        return miniFile.ReadInt("login","qsdm",0);
    }

    /**
    * 保存文件通用方法
    * */
    public void saveConfigFile(String fileName, byte[] readBuffer){
        // The buffer is decoded as "UNICODE", that is UTF-16 with the byte order taken from a
        // leading BOM. The BOM character and the text are then re-encoded with the platform
        // default charset, which is UTF-8 on Android. Mode 0 is Context.MODE_PRIVATE, so an
        // existing file of the same name in the app files directory is overwritten.
        L.e("trade", "saveConfigFile--->fileName = " + fileName);
        final String tmpstr = EncodingUtils.getString(readBuffer, "UNICODE");

        // 没有会自动创建
        try (FileOutputStream outStream = mContext.openFileOutput(fileName, 0)) {
            //写文件头
            outStream.write("\uFEFF".getBytes());
            outStream.write(tmpstr.getBytes());
        } catch (IOException e) {
            L.e(e.toString());
        } finally {
            // Runs even when the write fails, so the next getTradeCfg always rebuilds the trade
            // config instead of returning the old cached copy.
            mTradeIniFile = null;
        }
    }

    /**
    * 重设配置文件
    * */
    public void resetConfigurationFile(){
        // Drops the cached trade config; the next getTradeCfg builds a new one.
        if (mTradeIniFile!=null){
            mTradeIniFile = null;
        }
    }

    /**
    *获取配置文件
    * */
    public MIniFile getTradeCfg(){
        // Built once and cached until saveConfigFile or resetConfigurationFile clears it, so
        // setting mBrokersInfo later has no effect on an already cached file. With a broker, qsdm
        // goes into the asset name: for qsdm "12", "trade_server.ini" becomes
        // "trade_server12.ini".
        if (mTradeIniFile==null){
            mTradeIniFile = new MIniFile();
            if (mBrokersInfo != null) {
                String fileName = QlMobileApp.TRADECFG.replace(".ini", mBrokersInfo.qsdm + ".ini");
                L.i("QLMobileApp", "读取配置文件:" + fileName);
                String str = mTradeIniFile.getFromAssets(mContext,fileName);
                mTradeIniFile.setData(str);
            }
            else {
                mTradeIniFile = getTradeConfigure();
            }
        }

        return mTradeIniFile;
    }

    /**
    * 获取交易服务配置文件
    * */
    public MIniFile getTradeConfigure(){
        // Chooses between the first trade_server.ini and a downloaded copy of the same name in the
        // app files directory. IsShowImportNotice is always taken from the first file, even when
        // the downloaded copy is chosen.
        MIniFile iniFile = new MIniFile(mContext, QlMobileApp.TRADECFG);
        String localVersion = iniFile.ReadString("base","ver","");
        IsShowImportNotice = "yes".equals(iniFile.ReadString("login","是否显示重要通告", ""));
        //读取服务器配置文件
        File configFile = new File(mContext.getFilesDir(),QlMobileApp.TRADECFG);
        if (configFile.exists()&&configFile.isFile()){
            MIniFile miniFile = new MIniFile();
            String filePath = QlMobileApp.TRADECFG;
            miniFile.setFilePath(mContext,filePath);
            String fileVersion = miniFile.ReadString("base","ver","");
            L.i("initCfgINI--->本地配置文件版本号 = " + localVersion + ", 服务器配置文件版本号 = " + fileVersion);
            // The "ver" strings are compared with String.compareTo, character by character. The
            // downloaded copy wins only when its version is strictly greater: "2.1" against "2.0"
            // differs at '1' versus '0', so the downloaded copy is used; equal versions keep the
            // first file.
            if (fileVersion.compareTo(localVersion)>0){
                L.i("initCfgINI--->目前使用服务器配置文件");
                iniFile = miniFile;
            }else {
                L.i("initCfgINI--->目前本地服务器配置文件");
            }
        }else {
            L.i("initCfgINI--->目前本地服务器配置文件");
        }

        return iniFile;
    }


    public DataManager getDataManager() {
        // When initRealm has not run, each call builds and returns a new DataManager without
        // storing it.
        if(dataManager == null){
            return new DataManager(new RequestHelperImpl(),new PreferenceHelperImpl(mContext),new RealmHelperImpl());
        }
        return dataManager;
    }



    /**
     * 首次运行时保存默认字段列表
     */
    private void initTxbjFiled() {
        spUtils = SPUtils.getInstance(mContext);
        if (!spUtils.getBoolean("txbj_is_save")) {
            List<Integer> arrayLists = new ArrayList<>();
            arrayLists.add(5);
            arrayLists.add(17);
            arrayLists.add(23);
            arrayLists.add(6);
            arrayLists.add(160);
            arrayLists.add(72);
            arrayLists.add(73);
            arrayLists.add(182);
            arrayLists.add(178);
            arrayLists.add(179);
            arrayLists.add(177);
            arrayLists.add(180);
            arrayLists.add(181);
            arrayLists.add(171);
            arrayLists.add(183);
            arrayLists.add(172);
            arrayLists.add(173);
            arrayLists.add(174);
            arrayLists.add(175);
            arrayLists.add(176);
            spUtils.saveTxbjFiledArray(arrayLists);
            //设置已成功保存标记
            spUtils.putBoolean("txbj_is_save", true);
        }

    }

    /**
     * Same twenty ids and the same once-only rule as initTxbjFiled, under its own flag; it relies
     * on spUtils already being set by the caller.
     */
    private void initHybjFiled() {

        if (!spUtils.getBoolean("hybj_is_save")) {
            List<Integer> arrayLists = new ArrayList<>();
            arrayLists.add(5);
            arrayLists.add(17);
            arrayLists.add(23);
            arrayLists.add(6);
            arrayLists.add(160);
            arrayLists.add(72);
            arrayLists.add(73);
            arrayLists.add(182);
            arrayLists.add(178);
            arrayLists.add(179);
            arrayLists.add(177);
            arrayLists.add(180);
            arrayLists.add(181);
            arrayLists.add(171);
            arrayLists.add(183);
            arrayLists.add(172);
            arrayLists.add(173);
            arrayLists.add(174);
            arrayLists.add(175);
            arrayLists.add(176);
            spUtils.saveHybjFiledArray(arrayLists);
            spUtils.putBoolean("hybj_is_save", true);
        }


    }

    /**
     * 读取本地保存的自选股数据
     * */
    private void initZxData() {
        // An empty or missing value leaves an empty watchlist. Otherwise the JSON is parsed as the
        // current ZxStockInfo list, and if that throws, it is parsed again as the old structure
        // and converted entry by entry.
        String zxJson = spUtils.getString("zx_data");
        L.i("zxJson", "zxJson>>>" + zxJson);
        if (TextUtils.isEmpty(zxJson)) {
            mZxStockInfos.clear();
        } else {
            try {
                // If this parse throws, the assignment never happens, so mZxStockInfos keeps
                // whatever it held before.
                mZxStockInfos = new Gson()
                        .fromJson(zxJson, new TypeToken<List<ZxStockInfo>>(){}.getType());
            }catch (Exception e){
                L.e(e.getMessage());
                //按旧数据结构解析并转换
                try {
                    mZxStockInfosOld = new Gson()
                            .fromJson(zxJson, new TypeToken<List<ZxStockInfoOld>>(){}.getType());
                    if(mZxStockInfosOld!=null){
                        // Each old entry is copied field by field into a new ZxStockInfo and
                        // appended to the existing list; fields not copied keep ZxStockInfo's
                        // defaults.
                        for(ZxStockInfoOld old:mZxStockInfosOld){
                            ZxStockInfo stockInfo = new ZxStockInfo();
                            stockInfo.name = old.name;stockInfo.zqdm = old.zqdm;stockInfo.market = old.market;
                            stockInfo.remind = old.remind;stockInfo.hytype = old.hytype;
                            stockInfo.openType = old.openType;stockInfo.bdFlag = old.bdFlag;
                            stockInfo.isReSelect = old.isReSelect;
                            mZxStockInfos.add(stockInfo);
                        }
                    }
                }catch (Exception e2){
                    L.e(e2.getMessage());
                }

            }
        }

    }

    public List<ZxStockInfo> getZxStockInfos() {
        return mZxStockInfos;
    }

    /**
     * Markets 1 and 2 are written as "01" and "02", and other markets as plain numbers. Each entry
     * ends with a comma, the last one included: market 1 with code 123456 gives "01123456,", and
     * an empty watchlist gives "".
     */
    public String getZxCodeList(){
        StringBuilder codeLis = new StringBuilder();
        for(ZxStockInfo stockInfo : mZxStockInfos){
            String market = stockInfo.market == 1 || stockInfo.market == 2 ? "0"+stockInfo.market : stockInfo.market +"";
            codeLis.append(market).append(stockInfo.zqdm).append(",");
        }
        return codeLis.toString();
    }

    public void initSDKData(Context context){
        OutIniteSdkData.init(context, environmentName);
    }
    /**
     * Unlike the single-argument overload, this one also replaces environmentName before passing
     * the value on.
     */
    public void initSDKData(Context context, int enType){
        this.environmentName = enType;
        OutIniteSdkData.init(context,enType);
    }

    /**
     * Returns false while spUtils is unset. When mConfigInfo reports qsid 61 a separate preference
     * key is read, so initQlmobileCfg must have run before this is called.
     */
    public boolean isYSAgree() {
        if (spUtils != null) {
            if(mConfigInfo.getQsid() == 61) {
                return  spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
            } else {
                return  spUtils.getBoolean("yinSiXieYiAndMianZe", false);
            }
        }
        return false;
    }


    /**
     * 初始化证书认证服务器连接
     */
    private void initCertifyNet(){
        // A stored list of any size, including zero, is copied into an array of the same length;
        // that array and its length are handed to the new GlobalNet.
        if(spUtils == null) spUtils = SPUtils.getInstance(mContext);
        List<String> string = spUtils.getArray("addr_attestation");
        String[] rzaddr = new String[string.size()];
        if(string.size()>0){
            for(int i=0;i<string.size();i++){
                rzaddr[i] = string.get(i);
            }

        }
        mCertifyNet = new GlobalNet(this);
        this.mAddress_Certify = rzaddr;
        this.mAddrNum_Certify = mAddress_Certify.length;
        mCertifyNet.setAddresses(mAddress_Certify, mAddrNum_Certify);
    }

    /**
    * 证书登录
    * */
    public void certHqLogin(){
        // Runs on a pool thread and waits 500 ms first; presenters are initialized before
        // startLogin is called.
        ThreadPoolManager.getInstance().execute(() -> {
            SystemClock.sleep(500);
            mCertHqLoginUtil.initPresenters();
            mCertHqLoginUtil.startLogin();
        });
    }

    public void initGpTradeNet(List<String> addr){
        // A null or empty list only logs and returns, leaving any existing mTradegpNet untouched.
        if(addr == null || addr.size() == 0){
            L.e("=========无期权交易连接地址========");
            return;
        }
        // The shared pool executor is shut down before the new connection is created. The list is
        // then narrowed to the saved "select_addr_trade_gp" choice through getAddrList.
        ThreadPoolManager.getInstance().shutdownExecutor();
        mTradegpNet = new TradeGpNet(this);
        if(spUtils == null) spUtils = SPUtils.getInstance(mContext);
        addr = getAddrList(addr,spUtils.getString("select_addr_trade_gp"));
        mTradegpNet.connect(addr);
    }

    public void resetGpConnect(){
        // Clears the login and reconnect flags and unregisters the reconnect handler before
        // disconnecting; mTradegpNet must already exist from initGpTradeNet.
        isGpLogin = false;
        isgpReconnect = false;
        ReconnectGpNetty.getInstance().unregisterEventBus();
        NettyManager.getInstance().retryLimit = 0;
        mTradegpNet.disconnect();
    }
    public void initQqTradeNet(List<String> addr){
        if(addr == null || addr.size() == 0){
            L.e("=========无期权交易连接地址========");
            return;
        }
        // Same sequence as initGpTradeNet: shut down the executor, create the connection, narrow
        // the list to "select_addr_trade_qq" and build the Netty connection.
        ThreadPoolManager.getInstance().shutdownExecutor();
        mTradeqqNet = new TradeQqNet(getInstance());
        if(spUtils == null) spUtils = SPUtils.getInstance(mContext);
        addr = getAddrList(addr,spUtils.getString("select_addr_trade_qq"));
        mTradeqqNet.createNetty(addr);
    }

    public void resetQqConnect(){
        // Same order as resetGpConnect; here retryCount is reset, and mTradeqqNet must already
        // exist.
        isTradeLogin = false;
        isqqReconnect = false;
        ReconnectQqNetty.getInstance().unregisterEventBus();
        NettyManager.getInstance().retryCount = 0;
        mTradeqqNet.disconnect();
    }

    public void initQhTradeNet(List<String> addr){
        if(addr == null || addr.size() == 0){
            L.e("=========无期货交易连接地址========");
            return;
        }
        // Creates a new TradeQhNet on each call and passes every address in list order; no saved
        // choice is applied here.
        mTradeqhNet = new TradeQhNet(this);
        mAddrNum_QH = addr.size();
        mAddress_QH = new String[mAddrNum_QH];
        int i = 0;
        for(String tempAddr : addr){
            L.d("期货交易地址---->" + tempAddr);
            mAddress_QH[i] = tempAddr;
            i++;
        }
        mTradeqhNet.orderAddresses(mAddress_QH, mAddrNum_QH);
    }

    public void initMessageNet(List<String> addr){
        // In Netty mode the address list is ignored. Otherwise the connection is created only on
        // the first call with addresses, and later calls change nothing.
        if (mQlMobileApp.isNetty) {
            NettyManager.getInstance().getMessageNet();
        } else {
            if (addr == null || addr.size() == 0) {
                L.e("===========无资讯连接地址===========");
                return;
            }
            if (mMessageNet == null) {
                mMessageNet = new GlobalNet(this);
                mAddrNum_message = addr.size();
                mAddress_message = new String[mAddrNum_message];
                int i = 0;
                for (String tempAddr : addr) {
                    mAddress_message[i] = tempAddr;
                    i++;
                }
                mMessageNet.setAddresses(mAddress_message, mAddrNum_message);
            }
        }
    }

    public void initHqNet(List<String> addr){
        // Does nothing in Netty mode. Otherwise it creates three new connections that all receive
        // the same address array, narrowed to "select_addr_hq".
        if(!mQlMobileApp.isNetty) {
            if (addr == null || addr.size() == 0) {
                L.e("======无行情连接地址========");
                return;
            }
            mHqNet = new GlobalNet(this);
            mHqNet1 = new GlobalNet(this);
            mHqNet2 = new GlobalNet(this);
            if (spUtils == null) spUtils = SPUtils.getInstance(mContext);
            addr = getAddrList(addr, spUtils.getString("select_addr_hq"));
            mAddrNum_hq = addr.size();
            mAddress_hq = new String[mAddrNum_hq];
            int i = 0;
            for (String tempAddr : addr) {
                mAddress_hq[i] = tempAddr;
                i++;
            }
            mHqNet.setAddresses(mAddress_hq, mAddrNum_hq);
            mHqNet1.setAddresses(mAddress_hq, mAddrNum_hq);
            mHqNet2.setAddresses(mAddress_hq, mAddrNum_hq);
        }

    }

    // 取第一个包含已选地址的地址，没有则返回全部
    private List<String> getAddrList(List<String> addrs,String selectAddr){
        List<String> addr=new ArrayList<>();
        // Example: for addrs ["hostA:1", "hostB:2"] and selectAddr "hostB" the result is
        // ["hostB:2"]; for "hostC", or an empty selectAddr, no entry matches and the whole input
        // is returned.
        if(!TextUtils.isEmpty(selectAddr) && addrs.size() > 0){
            for(String temp:addrs){
                if(temp.contains(selectAddr)){
                    addr.add(temp);
                    break;
                }
            }
        }
        if(addr.size() == 0){
            // In this case the caller's own list object is returned, not a copy.
            addr = addrs;
        }
        return addr;
    }

    /**
     * Empty names are ignored and a name already in activityClassNames is not added again, so each
     * name appears at most once.
     */
    public void addActivityClassName(String name) {
        if (!StringUtils.isEmpty(name)) {
            for (String temp : activityClassNames) {
                if (!StringUtils.isEmpty(temp)) {
                    if (StringUtils.equals(name, temp)) {
                        return;
                    }
                }
            }
            activityClassNames.add(name);
        }
    }

    /**
     * True only when the current activity's local class name equals a name registered through
     * addActivityClassName; with no current activity the name is "", so the result is false.
     */
    public boolean currentPageIsInQQ() {
        Activity activity = ActivityManagerUtil.getInstance().getActivity();
        String temp = "";
        if(activity!=null){
            temp = activity.getLocalClassName();
        }
        boolean isIn = false;
        if (!StringUtils.isEmpty(temp)) {
            for (String a : activityClassNames) {
                if (!StringUtils.isEmpty(a)) {
                    if (StringUtils.equals(temp, a)) {
                        isIn = true;
                    }
                }
            }
            return isIn;
        }
        return isIn;
    }

    public void initARouter(Application application) {
        // ARouter.openDebug must be called before ARouter.init, so the debug check comes first.
        // The services are looked up only after init, and each one is used only if the lookup
        // returns one.
        hasInitARouter = true;
        if (mQlMobileApp.IsDebug) {
            ARouter.openDebug();
        }
        ARouter.init(application);

        MyOptional.ofNullable(ARouterUtils.getOptionsTradeService())
            .ifPresent(OptionsTradeServiceConsumer.INSTANCE);
        MyOptional.ofNullable(ARouterUtils.getJpushService())
            .ifPresent(service -> service.init(application));

    }
}
