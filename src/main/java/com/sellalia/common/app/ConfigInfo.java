/*
 * Builds one snapshot of app settings from three section-and-key config files obtained from the QL
 * mobile app: the QL mobile file, the trade configuration and the common config file. The
 * constructor runs loadConfig once, which reads feature switches and page addresses and, when qsid
 * is 13 or 31, extra keys chosen by the app's environment at that moment; it also draws a fresh
 * 16-character random key and IV. Most getters return those stored values. getAccountAnalyzeUrl
 * reads its file lazily, while getSimulationUrl and getSwitchUrl rebuild their result on each
 * call.
 */
package com.sellalia.common.app;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.CommonAddressBean;
import com.sellalia.utils.MIniFile;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance reads the files anew and draws its own random key and IV, so two instances can
 * differ in those two values even when the files are unchanged.
 */
public class ConfigInfo {

    /**
     * One generator shared by every instance, used only by generateRandomString.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private String baseUrl;// 基础接口

    private String historyHqUrl; // 历史行情Url

    private String webUrl;
    private String tradeUrl;
    private String settingUrl;

    /**
     * Rebuilt by every getSimulationUrl call; it holds whatever that method built last.
     */
    private String simulationUrl;

    /** 股票风险评测链接地址 */
    private String stockRiskEvaluation;

    /** 期权风险评测链接地址 */
    private String optionRiskEvaluation;

    // 以下为博睿SDK模拟、正式配置
    private String simulationAppKey;
    private String formalAppKey;

    private String simulationConfigAddress;
    private String formalConfigAddress;

    // 以下为加密信息
    private String simEncryptKey;
    /**
     * Only the pair matching the environment at load time is filled, and only when qsid is 13; the
     * other pair stays null.
     */
    private String simEncryptOffset;
    private String formalEncryptKey;
    private String formalEncryptOffset;

    // 以下为天眼sdk模拟、正式配置
    private String simTdAppId;
    /**
     * Filled only when qsid is 31, with either the simulation pair or the formal pair depending on
     * the environment at load time.
     */
    private String simTdChannelId;
    private String formalTdAppId;
    private String formalTdChannelId;

    /**
     * Taken from the app during loadConfig. It selects the extra branches for 13 and 31, and
     * getSwitchUrl uses it as the JSON file name.
     */
    private int qsid;

    private final QlMobileApp app;

    public List<CommonAddressBean> addressList = new ArrayList<>();

    private boolean fundRequired;

    private boolean featureEnabled;

    private boolean qqSdxEnabled;
    private boolean gpSdxEnabled;

    /**
     * Both splitting switches are read with true as the default, so they stay on unless the file
     * turns them off.
     */
    private boolean xianJiaChaiDan;

    private boolean shiJiaChaiDan;

    private String qqBxyUrl;

    /** 短信接收最大个数，默认为0 */
    private int smsMaxNum = 0;

    /** 随机16位加解密密钥 */
    private String randomKey;

    /** 随机16位加解密偏移 */
    private String randomIv;

    /** 是否禁止截屏 */
    private boolean screenshotsForbidden;

    /** 密码页是否禁止截屏 */
    private boolean screensInPwdForbidden;

    private boolean showBdlPage;

    private String bdlPageUrl;
    private String bdlzPageUrl;
    private String courseRecommendUrl;
    private String courseBroadcastUrl;
    private String newsBaseUrl;
    private String newsHomeUrl;
    private String newsListUrl;

    /** allFuDongYingKui */
    private boolean allFloatProfitAllowed;

    /** chiCangFuDongYingKui */
    private boolean chiCangFloatProfitAllowed;

    private boolean showXiNaZiMu;

    private boolean showYuYueZhuanZhang;

    /**
     * Holds 2 unless the file gives another LoginAccountType.
     */
    private int loginAccountType;

    private boolean showGuPiaoNewPage;
    private boolean jiGuangCertificate;

    /**
     * 是否启用保证金计算器
     */
    private boolean guaranteeCalculator;

    /**
     * 是否启用T行报价净仓提示
     */
    private boolean netPositionTip;

    /**
     * 是否启用改价
     */
    private boolean switchOfAlterPrice;

    private boolean canExchangeForBdToShengZheng;

    private boolean showTrendAndSelfCodeInOrder;

    private boolean showNewFiveAndDetail;

    /**
     * 是否支持快速切换上下两档
     */
    private boolean quickSwitchUpDown;

    /**
     * 是否启用风险提示框
     */
    private boolean riskPromptDialog;

    /**
     * 九月需求配置
     */
    private boolean showSetAddEntrustNum;

    private boolean showBatchCancellation;

    private boolean showSeptemberDemand;

    /**
     * 龙虎榜页面地址
     */
    private String lhbUrl;

    /**
     * 是否使用长简称
     */
    private boolean longAbbreviation;

    /**
     * 是否必须单账户下单
     */
    private boolean needSingleOrder;

    private boolean noHolding;

    /**
     * 是否使用新老版的行情展示：
     * false:老版
     * true:新版
     */
    private boolean newHq;

    private boolean supportZqfl;

    private String sjczscUrl;

    private ArrayList<String> accountList;

    private boolean changeEnvironmentSupported; // 是否可以切换环境

    private boolean ctpSupported; // 是否支持CTP

    private boolean fusingPriceEnabled;  // 是否显示熔断价

    private ArrayList<String> privacyUrls = new ArrayList<>();  // 协议地址

    // Switches read from the [Permissions] section of the QL mobile file under their own names; absent means off.
    private boolean calcMaxQtyLocally;
    private boolean combinationPositionsEnabled;
    private boolean extendedDishEnabled;
    private boolean fastTradeEnabled;
    private boolean lightTheme;
    private boolean longziEnabled;
    private boolean newMaxNumApi;
    private boolean newRequest;
    private boolean readPhoneNumber;
    private boolean reqDictExtFields;
    private boolean reqDictField19;
    private boolean showAccountHint;
    private boolean showRdckPrice;
    private boolean skipStockMoneyParse;
    private boolean specialFieldsEnabled;
    private boolean extendedFieldsEnabled;
    private boolean additionalFieldEnabled;
    private boolean useHqStockName;
    private boolean waterMarkEnabled;
    private String terminalCode; // 终端代码, [Permissions] terminalCode
    private String passwordNotice; // set from the switch config after login

    private boolean switchOfAccountAnalyze; // 账户分析开关

    private String switchUrl;

    // 账户分析url缓存
    private String accountAnalyzeUrlCache = "";


    /**
     * Everything below is filled in by the time the constructor returns. The exceptions are the
     * URLs and flags that only setters assign: webUrl, tradeUrl, settingUrl, accountList, passwordNotice,
     * fundRequired and featureEnabled. Those stay null or false until a setter is called.
     */
    public ConfigInfo(QlMobileApp app) {
        // The app has to be stored before loadConfig runs, because loadConfig fetches every file
        // and the qsid through it.
        this.app = app;
        loadConfig();
    }

    /**
     * Silences the lint warning about the ignored result of subscribe in the qsid 31 branch;
     * Flowable.range without a scheduler emits synchronously and completes, so nothing is left
     * running to dispose.
     */
    @SuppressLint("CheckResult")
    private void loadConfig() {
        // The QL mobile file supplies the switches and some page addresses, the trade
        // configuration supplies the qsid-specific entries under its login section, and the common
        // config file supplies most base URLs.
        MIniFile qlMineFile = app.getQLMobileMIniFile();
        MIniFile tradeFile = app.getTradeConfigure();
        MIniFile commonConfigFile = app.getCommonConfigFile();

        xianJiaChaiDan = qlMineFile.Readboolean("Permissions", "IsXianJiaChaiDan", true);
        shiJiaChaiDan = qlMineFile.Readboolean("Permissions", "IsShiJIaChaiDan", true);

        // The two float-profit switches also default to on; the field Javadocs name the keys they
        // come from.
        allFloatProfitAllowed = qlMineFile.Readboolean("Permissions", "allFuDongYingKui", true);
        chiCangFloatProfitAllowed = qlMineFile.Readboolean("Permissions", "chiCangFuDongYingKui", true);

        loginAccountType = qlMineFile.ReadInt("Permissions", "LoginAccountType", 2);

        qqSdxEnabled = qlMineFile.Readboolean("Permissions", "IsQqSdxEnable", true);
        gpSdxEnabled = qlMineFile.Readboolean("Permissions", "IsGpSdxEnable", true);

        showXiNaZiMu = qlMineFile.Readboolean("Permissions", "IsShowXiNaZiMu", false);
        showYuYueZhuanZhang = qlMineFile.Readboolean("Permissions", "IsShowYuYueZhuanZhang", false);

        // This switch and the next use a section of their own with a shared key named enable,
        // unlike the Permissions entries above.
        showGuPiaoNewPage = qlMineFile.Readboolean("IsShowGuPiaoNewPage", "enable", false);

        jiGuangCertificate = qlMineFile.Readboolean("IsJiGuangCertificate", "enable", false);

        // The field is declared further down beside the getters, but it is filled here like the
        // other Permissions switches, with true as the default.
        entrustDefaultPrice = qlMineFile.Readboolean("Permissions", "IsEntrustDefaultPrice", true);

        // Read before the qsid branches below, which depend on it.
        qsid = app.getQSIDFromMIniFile();

        // The file stores whether screenshots are allowed, so the value is negated: with the key
        // absent the read gives true, and screenshotsForbidden ends up false.
        screenshotsForbidden = !qlMineFile.Readboolean("Permissions", "isScreenshots", true);

        // Same inversion for the password page: screenshots there are forbidden only when the file
        // sets isScreensInPwdPage to false.
        screensInPwdForbidden = !qlMineFile.Readboolean("Permissions", "isScreensInPwdPage", true);

        // Keys are matched exactly as written, so renaming one here stops existing files from
        // turning the feature on, and the switch silently falls back to false.
        guaranteeCalculator = qlMineFile.Readboolean("Permissions", "保证金计算器", false);

        netPositionTip = qlMineFile.Readboolean("Permissions", "T行报价净仓提示", false);

        quickSwitchUpDown = qlMineFile.Readboolean("Permissions", "快速切换上下两档", false);

        riskPromptDialog = qlMineFile.Readboolean("Permissions", "风险提示框", false);

        switchOfAccountAnalyze = qlMineFile.Readboolean("Permissions", "switchOfAccountAnalyze", false);

        // These addresses are read with an empty default, so pages built on them get an empty base
        // when the key is missing.
        historyHqUrl = commonConfigFile.ReadString("HttpIp_HistoryHq", "baseurl", "");
        bdlPageUrl = commonConfigFile.ReadString("HttpIp_bdlpage", "baseurl", "");
        bdlzPageUrl = commonConfigFile.ReadString("http_bdlz_page", "baseurl", "");

        // Must be read before the two course URLs below, which append their paths to it.
        qqBxyUrl = commonConfigFile.ReadString("HttpIp_QQBXY", "baseurl", "");

        // This is the only address in this group with a non-empty built-in fallback.
        baseUrl = commonConfigFile.ReadString("BaseUrl", "baseurl", "https://config.example/");

        // Plain concatenation with no separator added: a base of "x/" gives
        // "x/option-school/course/recommend", and an empty base leaves only the path.
        courseRecommendUrl = qqBxyUrl + "option-school/course/recommend";
        // The string ends at hashid=, so any value appended to it later becomes that parameter.
        courseBroadcastUrl = qqBxyUrl + "CourseBroadcasting?app=1&hashid=";
        newsBaseUrl = commonConfigFile.ReadString("HttpIp_news", "baseurl", "");
        // newsBaseUrl is read on the line above so both fragment addresses can be built from it;
        // with an empty base, newsHomeUrl is just "#/infoHome".
        newsHomeUrl = newsBaseUrl + "#/infoHome";
        newsListUrl = newsBaseUrl + "#/infoNewsList";

        // Only qsid 13 and 31 read extra keys. For any other qsid the encryption, risk-evaluation
        // and SDK fields stay null, and their null-checking getters turn them into empty strings.
        if (qsid == 13) {
            // A non-zero environmentName takes the simulation keys and 0 takes the formal ones;
            // getSwitchUrl maps 0 to production, 1 to emulation and 2 to test. Only one set is
            // filled, so the getters for the other set return empty strings.
            if (app.environmentName != 0) { // 模拟环境
                simEncryptKey = tradeFile.ReadString("login", "安信测试加密密钥", "");
                simEncryptOffset = tradeFile.ReadString("login", "安信测试加密偏移", "");
                optionRiskEvaluation = tradeFile.ReadString("login", "安信模拟期权风险评测", "");
                stockRiskEvaluation = tradeFile.ReadString("login", "安信模拟股票风险评测", "");

                simulationAppKey = tradeFile.ReadString("login", "安信-博睿SDK模拟AppKey", "");
                simulationConfigAddress = tradeFile.ReadString("login", "安信-博睿SDK模拟configadress", "");
            } else { // 正式环境
                formalEncryptKey = tradeFile.ReadString("login", "安信正式加密密钥", "");
                formalEncryptOffset = tradeFile.ReadString("login", "安信正式加密偏移", "");
                optionRiskEvaluation = tradeFile.ReadString("login", "安信正式期权风险评测", "");
                stockRiskEvaluation = tradeFile.ReadString("login", "安信正式股票风险评测", "");

                formalAppKey = tradeFile.ReadString("login", "安信-博睿SDK正式AppKey", "");
                formalConfigAddress = tradeFile.ReadString("login", "安信-博睿SDK正式configadress", "");
            }
        }
        // This is a separate if rather than an else-if, but one qsid can match only one of the
        // two. This branch sets no encryption keys, risk-evaluation addresses or config addresses.
        if (qsid == 31) {
            if (app.environmentName != 0) {
                simulationAppKey = tradeFile.ReadString("login", "平安-博睿SDK模拟AppKey", "");
                simTdAppId = tradeFile.ReadString("login", "平安-天眼sdk模拟TD_APP_ID", "");
                simTdChannelId = tradeFile.ReadString("login", "平安-天眼sdk模拟TD_CHANNEL_ID", "");
            } else {
                formalAppKey = tradeFile.ReadString("login", "平安-博睿SDK正式AppKey", "");
                formalTdAppId = tradeFile.ReadString("login", "平安-天眼sdk正式TD_APP_ID", "");
                formalTdChannelId = tradeFile.ReadString("login", "平安-天眼sdk正式TD_CHANNEL_ID", "");
            }
            // 读取 url1 至 url4 协议地址
            Flowable.range(1, 4)
                    .subscribe((Consumer<Integer>) integer -> privacyUrls.add(qlMineFile.ReadString("PrivacyUrl", "url" + integer, "")));
        }

        // 获取16位密钥以及偏移量
        randomKey = generateRandomString(16);
        // Both values come from generateRandomString at 16 characters. They are never read from a
        // file, so they change with every new ConfigInfo.
        randomIv = generateRandomString(16);

        // 九月需求
        showSeptemberDemand = qlMineFile.Readboolean("SeptemberDemand", "IsShowSeptemberDemand", false);
        showSetAddEntrustNum = qlMineFile.Readboolean("SeptemberDemand", "IsShowSetAddEntrustNun", false);
        showBatchCancellation = qlMineFile.Readboolean("SeptemberDemand", "IsShowBatchCancellation", false);
        canExchangeForBdToShengZheng = qlMineFile.Readboolean("SeptemberDemand", "IsCanExchangeForBdToShengZhengMarket", false);
        showTrendAndSelfCodeInOrder = qlMineFile.Readboolean("SeptemberDemand", "IsShowTrendAndSelfCodeInOrder", false);
        showNewFiveAndDetail = qlMineFile.Readboolean("SeptemberDemand", "IsShowNewFiveAndDetail", false);

        showBdlPage = qlMineFile.Readboolean("SeptemberDemand", "IsShowBDLPage", false);
        // 是否启用改价
        switchOfAlterPrice = qlMineFile.Readboolean("SeptemberDemand", "switchOfAlterPrice", false);
        // 是否必须单账户
        needSingleOrder = qlMineFile.Readboolean("IsNeedSigleOrder", "isNeedSigleOrder", false);
        // Inverted like the screenshot switch: the file says whether there is stock, and a missing
        // key counts as yes, so noHolding is true only when isHave is explicitly false.
        noHolding = !qlMineFile.Readboolean("HaveStock", "isHave", true);
        // 是否是新版的行情
        newHq = qlMineFile.Readboolean("IsNewHq", "isNew", false);
        // 龙虎榜页面地址
        lhbUrl = qlMineFile.ReadString("HttpIp_lhb", "baseurl", "");
        // 是否使用长简称
        longAbbreviation = qlMineFile.Readboolean("Long_Abbreviation", "enable", false);
        // 短信接收最大个数
        smsMaxNum = qlMineFile.ReadInt("SMS_Max_Num", "num", 0);
        supportZqfl = qlMineFile.Readboolean("isSupportZqfl", "enable", false);

        sjczscUrl = commonConfigFile.ReadString("http_sjczsc_page", "baseurl", "");

        // Each of these three switches reads the shared enable key of its own section, with false
        // as the default.
        changeEnvironmentSupported = qlMineFile.Readboolean("Support_Change_Environment", "enable", false);

        ctpSupported = qlMineFile.Readboolean("Support_CTP", "enable", false);

        fusingPriceEnabled = qlMineFile.Readboolean("Fusing_Price", "enable", false);

        // Stored bare; getSwitchUrl appends the environment folder and the qsid file name each
        // time it is called.
        switchUrl = commonConfigFile.ReadString("http_switch_url", "baseurl", "");

        calcMaxQtyLocally = qlMineFile.Readboolean("Permissions", "calcMaxQtyLocally", false);
        combinationPositionsEnabled = qlMineFile.Readboolean("Permissions", "combinationPositionsEnabled", false);
        extendedDishEnabled = qlMineFile.Readboolean("Permissions", "extendedDishEnabled", false);
        fastTradeEnabled = qlMineFile.Readboolean("Permissions", "fastTradeEnabled", false);
        lightTheme = qlMineFile.Readboolean("Permissions", "lightTheme", false);
        longziEnabled = qlMineFile.Readboolean("Permissions", "longziEnabled", false);
        newMaxNumApi = qlMineFile.Readboolean("Permissions", "newMaxNumApi", false);
        newRequest = qlMineFile.Readboolean("Permissions", "newRequest", false);
        readPhoneNumber = qlMineFile.Readboolean("Permissions", "readPhoneNumber", false);
        reqDictExtFields = qlMineFile.Readboolean("Permissions", "reqDictExtFields", false);
        reqDictField19 = qlMineFile.Readboolean("Permissions", "reqDictField19", false);
        showAccountHint = qlMineFile.Readboolean("Permissions", "showAccountHint", false);
        showRdckPrice = qlMineFile.Readboolean("Permissions", "showRdckPrice", false);
        skipStockMoneyParse = qlMineFile.Readboolean("Permissions", "skipStockMoneyParse", false);
        specialFieldsEnabled = qlMineFile.Readboolean("Permissions", "specialFieldsEnabled", false);
        extendedFieldsEnabled = qlMineFile.Readboolean("Permissions", "extendedFieldsEnabled", false);
        additionalFieldEnabled = qlMineFile.Readboolean("Permissions", "additionalFieldEnabled", false);
        useHqStockName = qlMineFile.Readboolean("Permissions", "useHqStockName", false);
        waterMarkEnabled = qlMineFile.Readboolean("Permissions", "waterMarkEnabled", false);
        // The only Permissions value read as text; it defaults to an empty string.
        terminalCode = qlMineFile.ReadString("Permissions", "terminalCode", "");
    }

    /**
     * 生成指定长度的随机字母数字字符串
     */
    static String generateRandomString(int length) {
        // 定义随机字符集合，包括字母和数字
        String charSets = "abcdefghijklmnopqrstuvwxyz" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "0123456789";
        // 使用StringBuilder构建生成的字符串
        StringBuilder stringRandom = new StringBuilder();
        // 循环生成字符串
        for (int i = 0; i < length; i++) {
            // 随机从字符集合中选择一个字符并追加到生成的字符串
            stringRandom.append(charSets.charAt(SECURE_RANDOM.nextInt(charSets.length())));
        }
        // Each of the length positions takes one of the 62 letters and digits, picked by
        // SECURE_RANDOM.nextInt(62), so every character is equally likely. A length of 16 yields
        // 16 characters; 0 or a negative length yields an empty string because the loop never
        // runs.
        return stringRandom.toString();
    }

    /**
     * Reads lazily from the QL mobile file, not the common config file. An empty cache doubles as
     * "not loaded", so while the file has no address every call reads it again. Once a non-empty
     * value is cached, later changes to the file are not seen by this instance.
     */
    public String getAccountAnalyzeUrl() {
        if (accountAnalyzeUrlCache.isEmpty())
            accountAnalyzeUrlCache = app.getQLMobileMIniFile().ReadString("HttpIp_AccountAnalyze", "baseurl", "");
        return accountAnalyzeUrlCache;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSettingUrl() {
        return settingUrl;
    }

    public String getRandomKey() {
        return randomKey;
    }

    public String getRandomIv() {
        return randomIv;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * stockRiskEvaluation is set only in the qsid 13 branch, so for any other qsid this returns an
     * empty string rather than null.
     */
    public String getStockRiskEvaluation() {
        return stockRiskEvaluation == null ? "" : stockRiskEvaluation;
    }

    public String getBdlzPageUrl() {
        return bdlzPageUrl;
    }

    public String getHistoryHqUrl() {
        return historyHqUrl;
    }

    /**
     * Built once at load from newsBaseUrl, so it does not follow later changes to the file.
     */
    public String getNewsHomeUrl() {
        return newsHomeUrl;
    }

    public String getNewsListUrl() {
        return newsListUrl;
    }

    public String getBdlPageUrl() {
        return bdlPageUrl;
    }

    public String getCourseBroadcastUrl() {
        return courseBroadcastUrl;
    }

    public String getLhbUrl() {
        return lhbUrl;
    }

    /**
     * Rebuilt on each call from qqBxyUrl and qsid: qsids for which isZhhtBrokers returns true get
     * app=0, all others get app=1. For example, qqBxyUrl "x/" with a non-matching qsid gives
     * "x/?app=1&simulation=true".
     */
    public String getSimulationUrl() {
        if (BrokersInfo.BrokersUtil.isZhhtBrokers(qsid)) {
            simulationUrl = qqBxyUrl + "?app=0&simulation=true";
        } else {
            simulationUrl = qqBxyUrl + "?app=1&simulation=true";
        }
        return simulationUrl;
    }

    public String getCourseRecommendUrl() {
        return courseRecommendUrl;
    }

    public String getSjczscUrl() {
        return sjczscUrl;
    }

    public void updateLivenessInfo(String livenessInfo) {
    }

    public int getLoginAccountType() {
        return loginAccountType;
    }

    public String getTradeUrl() {
        return tradeUrl;
    }

    /**
     * Returns the field itself, not a copy, so any change a caller makes is seen by every later
     * caller. It has four entries for qsid 31 and is empty otherwise.
     */
    public ArrayList<String> getPrivacyUrls() { return  privacyUrls; }

    /**
     * 期权评测链接地址
     */
    public String getOptionRiskEvaluation() {
        // Like the stock evaluation address, this is empty unless qsid is 13.
        return optionRiskEvaluation == null ? "" : optionRiskEvaluation;
    }

    public int getQsid() {
        return qsid;
    }

    /**
     * 正式key
     */
    public String getFormalAppKey() {
        // Filled only when qsid is 13 or 31 and the environment at load was 0; otherwise this
        // falls back to an empty string.
        return StringUtils.isEmpty(formalAppKey) ? "" : formalAppKey;
    }

    /**
     * 正式config
     */
    public String getFormalConfigAddress() {
        // Only the qsid 13 branch with environment 0 assigns this field.
        return StringUtils.isEmpty(formalConfigAddress) ? "" : formalConfigAddress;
    }

    /**
     * 正式加密key
     */
    public String getFormalEncryptKey() {
        // Only the qsid 13 branch with environment 0 sets it, so every other case returns an empty
        // string.
        return formalEncryptKey == null ? "" : formalEncryptKey;
    }

    /**
     * 正式加密偏移
     */
    public String getFormalEncryptOffset() {
        return formalEncryptOffset == null ? "" : formalEncryptOffset;
    }

    /**
     * 正式tdAppId
     */
    public String getFormalTdAppId() {
        // Assigned only for qsid 31 with environment 0.
        return formalTdAppId == null ? "" : formalTdAppId;
    }

    /**
     * 正式tdChannelId
     */
    public String getFormalTdChannelId() {
        return formalTdChannelId == null ? "" : formalTdChannelId;
    }

    public ArrayList<String> getAccountList() {
        return accountList;
    }

    /**
     * 0 when the file has no SMS_Max_Num value, which is also the field's initial value.
     */
    public int getSmsMaxNum() {
        return smsMaxNum;
    }

    // 根据环境返回不同的switchUrl
    public String getSwitchUrl() {
        String environment;
        // Reads the app's environment at call time, not the one seen in loadConfig, so this
        // address follows an environment change while the keys loaded in the constructor do not.
        switch (app.environmentName) {
            case 1:
                environment = "emulation";
                break;
            case 2:
                environment = "test";
                break;
            case 0:
                environment = "production";
                break;
            default:
                environment = "";
                break;
        }
        // For example, switchUrl "s/" with environment 2 and qsid 31 gives "s/test/31.json". Any
        // other environment value puts nothing before the slash, giving "s//31.json".
        return switchUrl + environment + "/" + qsid + ".json";
    }

    /**
     * 模拟key
     */
    public String getSimulationAppKey() {
        // Filled, for qsid 13 or 31, only when the environment at load was non-zero.
        return StringUtils.isEmpty(simulationAppKey) ? "" : simulationAppKey;
    }

    /**
     * 模拟config
     */
    public String getSimulationConfigAddress() {
        // Only the qsid 13 branch with a non-zero environment assigns it.
        return StringUtils.isEmpty(simulationConfigAddress) ? "" : simulationConfigAddress;
    }

    /**
     * 模拟加密key
     */
    public String getSimEncryptKey() {
        // Set only for qsid 13 outside environment 0; otherwise an empty string.
        return simEncryptKey == null ? "" : simEncryptKey;
    }

    /**
     * 模拟加密偏移
     */
    public String getSimEncryptOffset() {
        return simEncryptOffset == null ? "" : simEncryptOffset;
    }

    /**
     * 模拟tdAppId
     */
    public String getSimTdAppId() {
        // Set only for qsid 31 outside environment 0; otherwise an empty string.
        return simTdAppId == null ? "" : simTdAppId;
    }

    /**
     * 模拟tdChannelId
     */
    public String getSimTdChannelId() {
        return simTdChannelId == null ? "" : simTdChannelId;
    }

    public void setQsUrl(String qsUrl) {
    }

    public void setFundRequired(boolean fundRequired) {
        this.fundRequired = fundRequired;
    }

    public boolean isAllFloatProfitAllowed() {
        return allFloatProfitAllowed;
    }

    public boolean isCanExchangeForBdToShengZheng() {
        return canExchangeForBdToShengZheng;
    }

    public boolean isChiCangFloatProfitAllowed() {
        return chiCangFloatProfitAllowed;
    }

    public boolean isEntrustDefaultPrice() {
        return entrustDefaultPrice;
    }

    public boolean isGpSdxEnabled() {
        return gpSdxEnabled;
    }

    /**
     * True only when the file explicitly sets isHave under HaveStock to false.
     */
    public boolean isNoHolding() {
        return noHolding;
    }

    public boolean isJiGuangCertificate() {
        return jiGuangCertificate;
    }

    public boolean isNeedSingleOrder() {
        return needSingleOrder;
    }

    public boolean isNewHq() {
        return newHq;
    }

    public boolean isSwitchOfAccountAnalyze() {
        return switchOfAccountAnalyze;
    }

    public boolean isSwitchOfAlterPrice() {
        return switchOfAlterPrice;
    }

    public boolean isQqSdxEnabled() {
        return qqSdxEnabled;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public boolean isFundRequired() {
        return fundRequired;
    }

    public boolean isScreensInPwdForbidden() {
        return screensInPwdForbidden;
    }

    /**
     * Inverted from the file's allow switch, so it is false when the key is absent.
     */
    public boolean isScreenshotsForbidden() {
        return screenshotsForbidden;
    }

    public boolean isShiJiaChaiDan() {
        return shiJiaChaiDan;
    }

    public boolean isShowBdlPage() {
        return showBdlPage;
    }

    public boolean isShowBatchCancellation() {
        return showBatchCancellation;
    }

    public boolean isGuaranteeCalculator() {
        return guaranteeCalculator;
    }

    public boolean isShowGuPiaoNewPage() {
        return showGuPiaoNewPage;
    }

    public boolean isNetPositionTip() {
        return netPositionTip;
    }

    public boolean isShowNewFiveAndDetail() {
        return showNewFiveAndDetail;
    }

    public boolean isQuickSwitchUpDown() {
        return quickSwitchUpDown;
    }

    public boolean isRiskPromptDialog() {
        return riskPromptDialog;
    }

    public boolean isShowSeptemberDemand() {
        return showSeptemberDemand;
    }

    public boolean isShowSetAddEntrustNum() {
        return showSetAddEntrustNum;
    }

    public boolean isShowTrendAndSelfCodeInOrder() {
        return showTrendAndSelfCodeInOrder;
    }

    public boolean isShowXiNaZiMu() {
        return showXiNaZiMu;
    }

    public boolean isShowYuYueZhuanZhang() {
        return showYuYueZhuanZhang;
    }

    public boolean isCtpSupported() {
        return ctpSupported;
    }

    public boolean isChangeEnvironmentSupported() {
        return changeEnvironmentSupported;
    }

    public boolean isFusingPriceEnabled() {
        return fusingPriceEnabled;
    }

    public boolean isLongAbbreviation() {
        return longAbbreviation;
    }

    public boolean isSupportZqfl() {
        return supportZqfl;
    }

    public boolean isXianJiaChaiDan() {
        return xianJiaChaiDan;
    }

    /**
     * Declared here but filled by loadConfig like the other Permissions switches, with true as the
     * default.
     */
    private boolean entrustDefaultPrice;

    public void setSettingUrl(String qsURL) {
        this.settingUrl = qsURL;
    }

    public void setWebUrl(String qsURL) {
        this.webUrl = qsURL;
    }

    public void setTradeUrl(String qsURL) {
        this.tradeUrl = qsURL;
    }

    public void setFeatureEnabled(boolean featureEnabled) {
        this.featureEnabled = featureEnabled;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show through getAccountList.
     */
    public void setAccountList(ArrayList<String> accountList) {
        this.accountList = accountList;
    }

    /**
     * Lacks the is prefix used by the other switch getters; it returns the Permissions
     * calcMaxQtyLocally value, which is false when absent.
     */
    public boolean calcMaxQtyLocally() {
        return calcMaxQtyLocally;
    }

    public boolean isCombinationPositionsEnabled() {
        return combinationPositionsEnabled;
    }

    public boolean isExtendedDishEnabled() {
        return extendedDishEnabled;
    }

    public boolean isFastTradeEnabled() {
        return fastTradeEnabled;
    }

    public boolean isLightTheme() {
        return lightTheme;
    }

    public boolean isLongziEnabled() {
        return longziEnabled;
    }

    public boolean isNewMaxNumApi() {
        return newMaxNumApi;
    }

    public boolean isNewRequest() {
        return newRequest;
    }

    public boolean isReadPhoneNumber() {
        return readPhoneNumber;
    }

    public boolean isReqDictExtFields() {
        return reqDictExtFields;
    }

    public boolean isReqDictField19() {
        return reqDictField19;
    }

    public boolean isShowAccountHint() {
        return showAccountHint;
    }

    public boolean isShowRdckPrice() {
        return showRdckPrice;
    }

    public boolean isSkipStockMoneyParse() {
        return skipStockMoneyParse;
    }

    public boolean isSpecialFieldsEnabled() {
        return specialFieldsEnabled;
    }

    public boolean isExtendedFieldsEnabled() {
        return extendedFieldsEnabled;
    }

    public boolean isAdditionalFieldEnabled() {
        return additionalFieldEnabled;
    }

    public boolean isUseHqStockName() {
        return useHqStockName;
    }

    public boolean isWaterMarkEnabled() {
        return waterMarkEnabled;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public String getPasswordNotice() {
        return passwordNotice;
    }

    public void setPasswordNotice(String passwordNotice) {
        this.passwordNotice = passwordNotice;
    }

    /**
     * The first web tab of the volatility page needs its address in the common config file.
     */
    public boolean isFirstWebTabConfigured() {
        // TextUtils.isEmpty treats null and "" alike. bdlPageUrl is read with an empty default, so
        // a missing HttpIp_bdlpage key makes this false.
        return !TextUtils.isEmpty(bdlPageUrl);
    }
}
