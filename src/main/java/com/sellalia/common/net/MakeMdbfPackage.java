/*
 * Builds the request messages for the app's quote login, trade login, option and stock orders,
 * queries, bank transfers and news. Each static builder creates a fresh MDBF or MDBFNew, copies
 * values from a bean or its parameters into numbered fields, and returns the message without
 * sending it. The caller must fill the bean before calling. The same bean value sits under
 * different numbers in the two message types: the fund account goes to text field 1 in MDBF
 * builders and to field 148 in MDBFNew builders. A few builders read the account, password or
 * configuration from the QlMobileApp singleton instead of from their argument, so that state must
 * be loaded first.
 */
package com.sellalia.common.net;

import android.os.Build;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.HqLoginInfo;
import com.sellalia.common.bean.InformationInfo;
import com.sellalia.common.bean.LoginInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PermissionOpenBean;
import com.sellalia.common.bean.PermissionQueryBean;
import com.sellalia.common.bean.QuEnableLockAmountBean;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.bean.QuotaBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZuheXingQuanBean;
import com.sellalia.common.constant.PriceType;
import com.sellalia.news.NewsTitleBean;
import com.sellalia.utils.L;

/**
 * 请求的报文
 */
public class MakeMdbfPackage {
    /**
     * Tag passed as the first argument of the L calls in the quote-login, login, trade-login and
     * stock-position builders.
     */
    private static final String TAG = "MakeMdbfPackage";

    /**
     * 行情登陆包
     *
     * @param request 登陆用到的参数
     */
    public static MDBF buildHqLoginRequest(HqLoginInfo request) {
        // Copies eleven bean values into text fields. request.deviceToken only appears in the L.d
        // calls below; no field of the message is set from it.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(20, request.version);
        do_MDB.setText(59, request.osType);
        do_MDB.setText(60, request.product);
        do_MDB.setText(51, request.qsdm);
        do_MDB.setText(68, request.yybdm);
        do_MDB.setText(71, request.passport);
        do_MDB.setText(72, request.pmd_type);
        do_MDB.setText(73, request.pmd_version);
        do_MDB.setText(80, request.ext);
        do_MDB.setText(33, request.phone);
        do_MDB.setText(23, request.password);

        L.d(TAG, "version: " + request.version);
        L.d(TAG, "osType: " + request.osType);
        L.d(TAG, "product: " + request.product);
        L.d(TAG, "loginInfo.qsdm: " + request.qsdm);
        L.d(TAG, "loginInfo.yybdm: " + request.yybdm);
        L.d(TAG, "loginInfo.phone: " + request.phone);
        L.d(TAG, "loginInfo.deviceToken: " + request.deviceToken);
        L.d(TAG, "passport: " + request.passport);
        L.d(TAG, "pmd_type: " + request.pmd_type);
        L.d(TAG, "pmd_version: " + request.pmd_version);
        L.d(TAG, "ext: " + request.ext);

        return do_MDB;
    }

    /**
     * 市值行权
     *
     * @param request 请求参数
     */
    public static MDBFNew buildSdxRequest(SdxInfo request) {
        // Carries the same three fields as buildSdxBasicRequest, plus field 563 for the risk level
        // and field 574, which is always the text "1".
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, request.zjzh);
        do_MDB.setString(2, request.tradePwd);
        do_MDB.setString(553, request.ProtocalIndex);
        do_MDB.setString(563, request.accRiskLevel);
        do_MDB.setString(574, "1");

        return do_MDB;
    }

    /**
     * 查询最大下单量
     *
     * @param request 请求参数
     */
    public static MDBF buildMaxAmountRequest(QuMaxAmount request) {
        // MDBF version of the max-amount query. String.valueOf turns jglb into text before it goes
        // to field 26. Unlike buildOrderRequest, no quantity is sent under field 28.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, request.zjzh);        // 资金账号
        do_MDB.setText(2, request.tradePwd);    // 交易密码
        do_MDB.setText(5, request.gdzh);        // 股东账号
        do_MDB.setText(20, request.hydm);        // 合约代码
        do_MDB.setText(7, request.market);        // 市场代码
        do_MDB.setText(21, request.mmlb);        // 买卖类别
        do_MDB.setText(22, request.kpcFlag);    // 开平仓
        do_MDB.setText(23, request.bdFlag);    // 备兑标识
        do_MDB.setText(24, request.xqType);    // 行权类别
        do_MDB.setText(25, request.wtPrice);    // 委托价格
        do_MDB.setText(31, request.zqlb);        // 证券类别
        do_MDB.setText(26, String.valueOf(request.jglb));       // 价格类别
        do_MDB.setText(30, request.fokFlag);    // fok 标识
        return do_MDB;
    }

    /**
     * 新版下单
     *
     * @param orderBean 请求参数
     */
    public static MDBFNew buildOrderNewRequest(OrderBean orderBean) {
        // MDBFNew version of buildOrderRequest with the same bean values under new numbers, for
        // example zjzh 1→148, gdzh 5→190, hydm 20→736, wtNum 28→360.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, orderBean.zjzh);// 资金账号
        do_MDB.setString(2, orderBean.tradePwd);// 交易密码
        do_MDB.setString(190, orderBean.gdzh);// 股东账号
        do_MDB.setString(736, orderBean.hydm);// 合约代码
        do_MDB.setString(22, orderBean.market);// 市场代码
        do_MDB.setString(219, orderBean.mmlb);// 买卖类别
        do_MDB.setString(1750, orderBean.kpcFlag);// 开平仓
        do_MDB.setString(1751, orderBean.bdFlag);// 备兑标识
        do_MDB.setString(1704, orderBean.xqType);// 行权类别
        do_MDB.setString(185, orderBean.wtPrice);// 委托价格
        do_MDB.setString(360, orderBean.wtNum);// 委托数量
        do_MDB.setString(299, orderBean.zqType);// 证券类型
        // Price type and FOK flag are merged by PriceType.getPriceScale into one int field.
        // buildOrderRequest instead sends them separately as text fields 26 and 30.
        do_MDB.setInt(358, PriceType.getPriceScale(orderBean.jglb, orderBean.fokFlag));// 价格类别
        do_MDB.setString(1768, orderBean.ComboId);
        return do_MDB;
    }

    /**
     * 标志请求包
     *
     * @param flag 标志
     */
    public static MDBF buildFlagRequest(int flag) {
        // A message with a single int, field 23. buildStringIntRequest uses the same number for
        // its flag.
        MDBF do_MDB = new MDBF();
        do_MDB.setInt(23, flag);
        return do_MDB;
    }

    /**
     * 期权撤单
     */
    public static MDBFNew buildDisEntrustQuery(DisEntrustBean buyOrderInfo) {
        // MDBFNew counterpart of buildDisEntrustRequest with the same eight bean values
        // renumbered: tradeMarket 7→22, wtbh 20→193, wtDate 21→237, xwh 22→1534, OrderXwh 23→1694,
        // gdzh 5→190.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, buyOrderInfo.zjzh);
        do_MDB.setString(2, buyOrderInfo.tradePwd);
        do_MDB.setString(22, buyOrderInfo.tradeMarket);
        do_MDB.setString(193, buyOrderInfo.wtbh);
        do_MDB.setString(237, buyOrderInfo.wtDate);
        do_MDB.setString(1534, buyOrderInfo.xwh);
        do_MDB.setString(1694, buyOrderInfo.OrderXwh);
        do_MDB.setString(190, buyOrderInfo.gdzh);
        return do_MDB;
    }

    /**
     * 下单包
     *
     * @param request 请求参数
     */
    public static MDBF buildOrderRequest(OrderBean request) {
        // Sends all fourteen order values as text, including price type (26) and FOK flag (30) as
        // separate fields.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, request.zjzh);// 资金账号
        do_MDB.setText(2, request.tradePwd);// 交易密码
        do_MDB.setText(5, request.gdzh);// 股东账号
        do_MDB.setText(20, request.hydm);// 合约代码
        do_MDB.setText(7, request.market);// 市场代码
        do_MDB.setText(21, request.mmlb);// 买卖类别
        do_MDB.setText(22, request.kpcFlag);// 开平仓
        do_MDB.setText(23, request.bdFlag);// 备兑标识
        do_MDB.setText(24, request.xqType);// 行权类别
        do_MDB.setText(25, request.wtPrice);// 委托价格
        do_MDB.setText(28, request.wtNum);// 委托数量
        do_MDB.setText(31, request.zqType);// 证券类型
        do_MDB.setText(26, request.jglb);// 价格类别
        do_MDB.setText(30, request.fokFlag);// fok 标识
        return do_MDB;
    }

    /**
     * 下单包
     *
     * @param request 请求参数
     */
    public static MDBF buildOrderWithMarket(OrderBean request, int xqType, String market) {
        // Field numbers here differ from buildOrderRequest: contract code is under 8, price under
        // 20 and quantity under 23. The market string parameter goes to 22 and request.market to
        // 7. The int xqType parameter, not request.xqType, fills field 24.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(5, request.gdzh);// 股东账号
        do_MDB.setText(7, request.market);// 市场代码
        do_MDB.setText(22, market);
        do_MDB.setText(1, request.zjzh);// 资金账号
        do_MDB.setText(2, request.tradePwd);// 交易密码
        do_MDB.setText(8, request.hydm);// 合约代码
        do_MDB.setText(20, request.wtPrice);// 委托价格
        do_MDB.setText(23, request.wtNum);// 委托数量
        do_MDB.setText(21, request.mmlb);// 买卖类别
        do_MDB.setInt(24, xqType);
        return do_MDB;
    }

    /**
     * 下单包
     *
     * @param request 请求参数
     */
    public static MDBF buildOrderWithZqType(OrderBean request, int marketType, String market) {
        // The int marketType goes to field 6 as an int. No quantity is sent, and the security type
        // uses field 33 rather than 31.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(5, request.gdzh);// 股东账号
        do_MDB.setText(7, request.market);// 市场代码
        do_MDB.setInt(6, marketType);// 查询标志
        do_MDB.setText(22, market);
        do_MDB.setText(1, request.zjzh);// 资金账号
        do_MDB.setText(2, request.tradePwd);// 交易密码
        do_MDB.setText(8, request.hydm);// 合约代码
        do_MDB.setText(20, request.wtPrice);// 委托价格
        do_MDB.setText(21, request.mmlb);// 买卖类别
        do_MDB.setText(33, request.zqType);// 证券类型
        return do_MDB;
    }

    /**
     * 登录包
     *
     * @param loginInfo 请求参数
     */
    public static MDBF buildLoginRequest(LoginInfo loginInfo) {
        // Login message built only from the bean, apart from field 21.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(59, loginInfo.platform);//登陆平台代码
        do_MDB.setText(60, loginInfo.product);//产品类型
        do_MDB.setText(20, loginInfo.version);//应用版本号
        // Device text is the model and the OS release joined by a colon, so model "X1" with
        // release "13" gives "X1:13".
        do_MDB.setText(21, Build.MODEL + ":" + Build.VERSION.RELEASE);//本地设备信息
        do_MDB.setText(47, loginInfo.deviceid);//当前终端id
        do_MDB.setText(33, loginInfo.phone);//手机号
        do_MDB.setText(51, loginInfo.qsdm);//券商代码
        do_MDB.setText(68, loginInfo.yybdm);//营业部代码
        do_MDB.setText(23, loginInfo.password);//手机登录密码
        do_MDB.setText(67, loginInfo.deviceToken);//推送账号deviceToken

        L.d(TAG, "product: " + loginInfo.product + ", platform: " + loginInfo.platform);
        L.d(TAG, "loginInfo.deviceid: " + loginInfo.deviceid);
        L.d(TAG, "loginInfo.qsdm: " + loginInfo.qsdm);
        L.d(TAG, "loginInfo.yybdm: " + loginInfo.yybdm);
        L.d(TAG, "loginInfo.version: " + loginInfo.version);
        L.d(TAG, "loginInfo.phone: " + loginInfo.phone);
        L.d(TAG, "loginInfo.deviceToken: " + loginInfo.deviceToken);

        return do_MDB;
    }


    /**
     * 银行绑定
     */
    public static MDBF buildBankBindRequest(BankDataInfo bankDataInfo) {
        // Same seven fields as buildBankTransferRequest, which also adds the amount (33) and
        // direction (34).
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, bankDataInfo.zjzh);
        do_MDB.setText(2, bankDataInfo.Pwd);
        do_MDB.setText(20, bankDataInfo.yhbm);
        do_MDB.setText(13, bankDataInfo.zjpwd);
        do_MDB.setText(22, bankDataInfo.yhzh);
        do_MDB.setText(14, bankDataInfo.yhpwd);
        do_MDB.setText(6, bankDataInfo.bz);

        return do_MDB;
    }

    /**
     * 清空银行绑定数据
     */
    public static MDBF buildBankEmptyRequest(BankDataInfo bankDataInfo) {
        // Only the account and password come from the bean. Fields 35, 58 and 69 are set to empty
        // text explicitly rather than left out.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, bankDataInfo.zjzh);
        do_MDB.setText(2, bankDataInfo.Pwd);
        do_MDB.setText(35, "");
        do_MDB.setText(58, "");
        do_MDB.setText(69, "");

        return do_MDB;
    }

    /**
     * 查询银行绑定
     */
    public static MDBF buildBankQueryRequest(BankDataInfo bankDataInfo) {
        // Uses the first three fields of buildBankBindRequest: account, password and bank code.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, bankDataInfo.zjzh);
        do_MDB.setText(2, bankDataInfo.Pwd);
        do_MDB.setText(20, bankDataInfo.yhbm);

        return do_MDB;
    }

    /**
     * 市值行权 基础
     *
     * @param request 请求参数
     */
    public static MDBFNew buildSdxBasicRequest(SdxInfo request) {
        // Base form of buildSdxRequest, without the risk level and the fixed field 574.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, request.zjzh);
        do_MDB.setString(2, request.tradePwd);
        do_MDB.setString(553, request.ProtocalIndex);

        return do_MDB;
    }

    /**
     * 转换包
     *
     * @param orderBean 请求参数 请求订单
     */
    public static MDBF buildTransferRequest(OrderBean orderBean) {
        // Identifies an existing order by its number (wtbh → 10) and date (wtrq → 21) together
        // with account, holder code and market.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, orderBean.zjzh);// 资金账号
        do_MDB.setText(2, orderBean.tradePwd);// 交易密码
        do_MDB.setText(5, orderBean.gdzh);// 股东代码
        do_MDB.setText(7, orderBean.market);// 市场代码
        do_MDB.setText(10, orderBean.wtbh);// 委托编号
        do_MDB.setText(21, orderBean.wtrq);// 委托日期
        return do_MDB;
    }

    /**
     * 一些查询 基础数据包 新版
     *
     * @param tradeBase 请求参数 一些基础 的查询参数
     */
    public static MDBFNew buildBaseNewRequest(TradeBaseBean tradeBase) {
        // MDBFNew counterpart of buildBaseRequest. It carries only account and password, with no
        // currency field.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, tradeBase.zjzh);// 资金账号
        do_MDB.setString(2, tradeBase.tradePwd);// 交易密码
        return do_MDB;
    }

    /**
     * 证券买卖委托 新版下单
     *
     * @param orderBean    请求参数 请求订单
     * @param operatorType 操作类型
     * @param httpSign     保留字段
     */
    public static MDBFNew buildAccountOrderRequest(OrderBean orderBean, int operatorType, String httpSign) {
        MDBFNew do_MDB = new MDBFNew();
        // Account and password come from the singleton's gpAccountInfo, not from orderBean.
        // gpAccountInfo and its mBasicInfo must be set before this call, or the dereference throws
        // NullPointerException.
        AccountInfo.BasicInfo mBasicInfo = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo;
        String zjzh = mBasicInfo.ZJZH;
        String tradePwd = mBasicInfo.PassWord;
        do_MDB.setString(148, zjzh);// 资金账号
        do_MDB.setString(2, tradePwd); // 交易密码
        do_MDB.setString(190, orderBean.gdzh); //股东帐号
        do_MDB.setString(22, orderBean.market); // 市场代码
        do_MDB.setString(183, orderBean.hydm); // 合约代码
        do_MDB.setString(185, orderBean.wtPrice); // 委托价格
        do_MDB.setString(360, orderBean.wtNum); // 委托数量
        do_MDB.setString(219, orderBean.mmlb); // 买卖类别
        // Order method goes as int 1. Field 723 gets the literal text "0x0300" as a string, not as
        // a parsed number.
        do_MDB.setInt(1140, 1); // 下单方式
        do_MDB.setString(723, "0x0300");
        return do_MDB;
    }


    /**
     * 一些查询 基础数据包
     *
     * @param tradeBase 请求参数 一些基础 的查询参数
     */
    public static MDBF buildBaseRequest(TradeBaseBean tradeBase) {
        // Account, password and currency under 1, 2 and 6. buildBaseBeanRequest writes the same
        // three numbers from a BaseBean.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, tradeBase.zjzh);// 资金账号
        do_MDB.setText(2, tradeBase.tradePwd);// 交易密码
        do_MDB.setText(6, tradeBase.bz);
        return do_MDB;
    }

    /**
     * 期权历史资金流水查询  and 历史成交查询
     *
     * @param tradeBase 基础参数
     */
    public static MDBFNew buildHistoryQuery(TradeBaseBean tradeBase) {
        // Fields 11 and 12 are always sent as int 0.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, tradeBase.zjzh);// 资金账号
        do_MDB.setString(2, tradeBase.tradePwd);// 交易密码
        do_MDB.setInt(11, 0);
        do_MDB.setInt(12, 0);
        // The date range is sent only when both ends are non-null; with only one end set, neither
        // is sent. When both are set, tradeBase.type must be non-null, or equals throws.
        if (tradeBase.dataStart != null && tradeBase.dataStop != null) {
            // Type "opt_期权历史成交" puts the start and stop dates under 229 and 230. Any other type
            // puts them under 35 and 36.
            if (tradeBase.type.equals("opt_期权历史成交")) {
                do_MDB.setString(229, tradeBase.dataStart);
                do_MDB.setString(230, tradeBase.dataStop);
            } else {
                do_MDB.setString(35, tradeBase.dataStart);
                do_MDB.setString(36, tradeBase.dataStop);
            }
        }
        return do_MDB;
    }


    /**
     * 基础数据包
     *
     * @param orderBean 请求参数 报文参数
     */
    public static MDBF buildBaseBeanRequest(BaseBean orderBean) {
        // Same three fields as buildBaseRequest, filled from a BaseBean instead of a
        // TradeBaseBean.
        MDBF sub_do_MDB = new MDBF();
        sub_do_MDB.setText(1, orderBean.zjzh);
        sub_do_MDB.setText(2, orderBean.tradePwd);
        sub_do_MDB.setText(6, orderBean.bz);
        return sub_do_MDB;
    }

    /**
     * 行业大类和标志
     *
     * @param hydl 行业大类
     * @param flag 标志
     */
    public static MDBF buildStringIntRequest(String hydl, int flag) {
        // Text under 20 and int under 23. The int field number matches buildFlagRequest.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(20, hydl);// 行业大类
        do_MDB.setInt(23, flag);// 标志
        return do_MDB;
    }


    /**
     * 许可查询
     *
     * @param permissionQueryInfo 请求参数
     */
    public static MDBF buildPermissionQuery(PermissionQueryBean permissionQueryInfo) {
        // The agreement index goes to field 22. buildPermissionOpen sends the same three fields
        // plus action, holder code and market.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, permissionQueryInfo.zjzh);//资金账号
        do_MDB.setText(2, permissionQueryInfo.tradePwd);//客户密码
        do_MDB.setText(22, permissionQueryInfo.agreeIndex);//协议序号

        return do_MDB;
    }

    /**
     * 额度查询
     *
     * @param quotaBean 请求参数
     */
    public static MDBFNew buildQuotaQuery(QuotaBean quotaBean) {
        // Extends buildQuotaBasicRequest with the buy-quota amount under 2123.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, quotaBean.zjzh);
        do_MDB.setString(2, quotaBean.tradePwd);
        do_MDB.setString(22, quotaBean.market);
        do_MDB.setString(2123, quotaBean.buyQuotaAmount); //买入额度

        return do_MDB;
    }

    /**
     * 许可开通
     *
     * @param permissionOpenBean 请求参数
     */
    public static MDBF buildPermissionOpen(PermissionOpenBean permissionOpenBean) {
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, permissionOpenBean.zjzh);//资金账号
        do_MDB.setText(2, permissionOpenBean.tradePwd);//客户密码
        do_MDB.setText(22, permissionOpenBean.agreeIndex); // 协议序号
        do_MDB.setText(27, permissionOpenBean.actionType); // 操作类型
        do_MDB.setText(5, permissionOpenBean.gdzh); //股东帐号
        do_MDB.setText(7, permissionOpenBean.market); // 市场代码
        return do_MDB;
    }

    /**
     * 查询最大量 新版
     *
     * @param quMaxAmount 请求参数
     */
    public static MDBFNew buildMaxAmountNewRequest(QuMaxAmount quMaxAmount) {
        // Identical to buildMaxAmountBasicRequest except for the second contract under 2093.
        // String.valueOf turns market, side, open/close flag, covered flag and price into text
        // first.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, quMaxAmount.zjzh);// 资金账号
        do_MDB.setString(2, quMaxAmount.tradePwd);// 交易密码
        do_MDB.setString(190, quMaxAmount.gdzh);// 股东账号
        do_MDB.setString(736, quMaxAmount.hydm);// 合约代码
        do_MDB.setString(22, String.valueOf(quMaxAmount.market));// 市场代码
        do_MDB.setString(219, String.valueOf(quMaxAmount.mmlb));// 买卖类别
        do_MDB.setString(1704, quMaxAmount.xqType);// 行权类别
        do_MDB.setString(1750, String.valueOf(quMaxAmount.kpcFlag));// 开平仓
        do_MDB.setString(1751, String.valueOf(quMaxAmount.bdFlag));// 备兑标识
        do_MDB.setString(185, String.valueOf(quMaxAmount.wtPrice));// 委托价格
        do_MDB.setString(2093, quMaxAmount.contractCode2);// 委托证券2
        return do_MDB;
    }

    /**
     * 期权撤单操作包
     *
     * @param buyOrderInfo 请求参数
     */
    public static MDBF buildDisEntrustRequest(DisEntrustBean buyOrderInfo) {
        // MDBF cancel order. The same eight values go under 1, 2, 7, 20, 21, 22, 23, 5, which
        // buildDisEntrustQuery renumbers for MDBFNew.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, buyOrderInfo.zjzh);// 资金账号
        do_MDB.setText(2, buyOrderInfo.tradePwd);// 交易密码
        do_MDB.setText(7, buyOrderInfo.tradeMarket);// 交易市场
        do_MDB.setText(20, buyOrderInfo.wtbh);// 委托编号
        do_MDB.setText(21, buyOrderInfo.wtDate);// 委托日期
        do_MDB.setText(22, buyOrderInfo.xwh);// 席位号
        do_MDB.setText(23, buyOrderInfo.OrderXwh);// 下单席位号
        do_MDB.setText(5, buyOrderInfo.gdzh);// 股东代码
        return do_MDB;
    }


    /**
     * 持仓查询
     *
     * @param tradePosition 请求参数 查询持仓
     */
    public static MDBF buildPositionRequest(TradePosition tradePosition) {
        // Account, password and query flag are always sent.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, tradePosition.zjzh);// 资金账号
        do_MDB.setText(2, tradePosition.tradePwd);// 交易密码
        do_MDB.setText(25, tradePosition.flag);// 查询标志
        // TextUtils.isEmpty is true for null or zero length, so field 20 is present only when an
        // order number is given.
        if (!TextUtils.isEmpty(tradePosition.wtbh)) {
            do_MDB.setText(20, tradePosition.wtbh);// 委托编号
        }
        return do_MDB;
    }

    /**
     * 自动行权
     */
    public static MDBF buildAutoRightRequest(AutoRightBean autoRightData) {
        // The twelve code and setting fields are set as text whatever their value.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, autoRightData.zjzh);// 资金账号
        do_MDB.setText(2, autoRightData.tradePwd);// 交易密码
        do_MDB.setText(5, autoRightData.gdzh);// 股东代码
        do_MDB.setText(20, autoRightData.hydm);// 合约代码
        do_MDB.setText(21, autoRightData.zqdm);// 证券代码
        do_MDB.setText(7, autoRightData.market);// 市场代码
        do_MDB.setText(22, autoRightData.clType);// 策略类型
        do_MDB.setText(23, autoRightData.clValue);// 策略值
        do_MDB.setText(24, autoRightData.controlSwitch);// 控制开关
        do_MDB.setText(25, autoRightData.xqNum);// 行权数量
        do_MDB.setText(28, autoRightData.hyType);// 合约类型
        do_MDB.setText(30, autoRightData.settingWay);// 设置方式
        // Names go through setUnicode rather than setText, and each is added only when non-empty.
        if (!TextUtils.isEmpty(autoRightData.hyName)) {
            do_MDB.setUnicode(32, autoRightData.hyName);// 合约名称
        }
        if (!TextUtils.isEmpty(autoRightData.bdzqName)) {
            do_MDB.setUnicode(38, autoRightData.bdzqName);// 标的证券名称
        }
        return do_MDB;
    }

    /**
     * 修改密码
     *
     * @param pwdBean 请求参数
     */
    public static MDBF buildModifyPwdRequest(ModfiyPwdBean pwdBean) {
        // Both the trade password (2) and the old password (20) are sent, with the new password
        // under 21 and the password kind under 22.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, pwdBean.zjzh);// 资金账号
        do_MDB.setText(2, pwdBean.tradePwd);// 交易密码
        do_MDB.setText(20, pwdBean.pwd);// 原密码
        do_MDB.setText(21, pwdBean.newPwd);// 新密码
        do_MDB.setText(22, pwdBean.pwdType);// 密码类别
        return do_MDB;
    }

    /**
     * 交易登录认证包
     *
     * @param baseEntity 请求参数
     */
    public static MDBF buildTradeLoginRequest(TradeLoginBean baseEntity) {
        // Trade-login message whose optional device fields and their empty-value placeholders
        // depend on the value returned by getQSIDFromMIniFile.
        L.d(TAG, "phone:" + baseEntity.phone + "version:" + baseEntity.version);

        // Phone saved under the key "current_phone". Field 67 uses it first and falls back to
        // lineNumber.
        String phone = QlMobileApp.getInstance().spUtils.getString("current_phone");

        MDBF do_MDB = new MDBF();
        L.e(TAG, "营业部代码" + baseEntity.code_yyb);
        // If setText throws for the branch code, the exception message goes to L.e and building
        // continues without field 4.
        try {
            do_MDB.setText(4, baseEntity.code_yyb);// 营业部代码
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        do_MDB.setText(20, baseEntity.type);// 帐号类别
        do_MDB.setText(24, baseEntity.att);// 效验类型
        do_MDB.setText(7, baseEntity.market);// 交易市场
        do_MDB.setText(22, baseEntity.account);// 股东代码/资金账号
        do_MDB.setText(41, QlMobileApp.getInstance().mConfigInfo.getTerminalCode());
        packShorts(1, 1);
        // These four fixed bytes are turned into text by ByteUtil.bytesToString from offset 0 and
        // sent under field 45.
        byte[] thirdPartyBytes = new byte[]{0x01, 0x01, 0x05, 0x00};// 第三方识别号
        do_MDB.setText(45, ByteUtil.bytesToString(thirdPartyBytes, 0));
        do_MDB.setText(46, baseEntity.version);// 系统版本
        do_MDB.setText(47, Build.MODEL + ":" + Build.VERSION.RELEASE);
        do_MDB.setText(2, baseEntity.tradePwd);// 交易密码
        do_MDB.setText(49, baseEntity.fileVersion);// 识别文件版本
        do_MDB.setText(54, baseEntity.safeType);// ED密码加密类型
        do_MDB.setText(55, baseEntity.safePwd);// 安全密码
        // getQSIDFromMIniFile is called again for each check and each result is compared on its
        // own. Value 31 takes this branch, 4 the next, and every other value the last. All three
        // set 33, 43, 44, 48, 67, 127 and 68; only branch 31 also sets 69 and 73.
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 31) {
            // In branch 31, each empty value is replaced by the text "ERR9402", including IMSI and
            // ICCID, and field 69 always gets it.
            do_MDB.setText(33, TextUtils.isEmpty(baseEntity.phone) ? "ERR9402" : baseEntity.phone);// ED客户移动电话
            do_MDB.setText(43, TextUtils.isEmpty(baseEntity.ip) ? "ERR9402" : baseEntity.ip);// 用户终端IP
            do_MDB.setText(44, TextUtils.isEmpty(baseEntity.mac) ? "ERR9402" : baseEntity.mac);// Mac地址
            do_MDB.setText(48, TextUtils.isEmpty(baseEntity.imei) ? "ERR9402" : baseEntity.imei);// 用户 IMEI
            // 保存的手机号优先, 为空时用本机号码
            do_MDB.setText(67, TextUtils.isEmpty(phone) ? TextUtils.isEmpty(baseEntity.lineNumber) ? "ERR9402" : baseEntity.lineNumber : phone);// 手机号
            do_MDB.setText(127, TextUtils.isEmpty(baseEntity.imsi) ? "ERR9402" : baseEntity.imsi);// IMSI
            do_MDB.setText(68, TextUtils.isEmpty(baseEntity.iccid) ? "ERR9402" : baseEntity.iccid);// ICCID
            do_MDB.setText(69, "ERR9402");
            do_MDB.setText(73, TextUtils.isEmpty(baseEntity.batteryPercentage) ? "ERR9402" : baseEntity.batteryPercentage);// 电量
        } else if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 4) {
            // Writes a fixed number into the caller's bean when phone is empty, so
            // baseEntity.phone stays changed after this method returns.
            baseEntity.phone = TextUtils.isEmpty(baseEntity.phone) ? "13433333333" : baseEntity.phone;// ED客户移动电话
            do_MDB.setText(33, TextUtils.isEmpty(baseEntity.phone) ? "NA" : baseEntity.phone);// ED客户移动电话
            do_MDB.setText(43, TextUtils.isEmpty(baseEntity.ip) ? "NA" : baseEntity.ip);// 用户终端IP
            do_MDB.setText(44, TextUtils.isEmpty(baseEntity.mac) ? "NA" : baseEntity.mac);// Mac地址
            do_MDB.setText(48, TextUtils.isEmpty(baseEntity.imei) ? "NA" : baseEntity.imei);// 用户 IMEI
            // Nested choice: a non-empty saved phone wins; otherwise a non-empty lineNumber;
            // otherwise "NA". For example, saved "" with lineNumber "L" sends "L".
            do_MDB.setText(67, TextUtils.isEmpty(phone) ? TextUtils.isEmpty(baseEntity.lineNumber) ? "NA" : baseEntity.lineNumber : phone);// 手机号
            // Here and in the last branch, an empty IMSI or ICCID becomes empty text, while other
            // empty fields become "NA".
            do_MDB.setText(127, TextUtils.isEmpty(baseEntity.imsi) ? "" : baseEntity.imsi);// IMSI
            do_MDB.setText(68, TextUtils.isEmpty(baseEntity.iccid) ? "" : baseEntity.iccid);// ICCID
        } else {
            do_MDB.setText(33, TextUtils.isEmpty(baseEntity.phone) ? "NA" : baseEntity.phone);// ED客户移动电话
            do_MDB.setText(43, TextUtils.isEmpty(baseEntity.ip) ? "NA" : baseEntity.ip);// 用户终端IP
            do_MDB.setText(44, TextUtils.isEmpty(baseEntity.mac) ? "NA" : baseEntity.mac);// Mac地址
            do_MDB.setText(48, TextUtils.isEmpty(baseEntity.imei) ? "NA" : baseEntity.imei);// 用户 IMEI
            do_MDB.setText(67, TextUtils.isEmpty(phone) ? TextUtils.isEmpty(baseEntity.lineNumber) ? "NA" : baseEntity.lineNumber : phone);// 手机号
            do_MDB.setText(127, TextUtils.isEmpty(baseEntity.imsi) ? "" : baseEntity.imsi);// IMSI
            do_MDB.setText(68, TextUtils.isEmpty(baseEntity.iccid) ? "" : baseEntity.iccid);// ICCID
        }

        // Value 9 falls into the last branch above, so it gets the "NA" placeholders and then also
        // fields 74 to 76, with empty text for any that are empty.
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 9) {
            do_MDB.setText(74, TextUtils.isEmpty(baseEntity.app_sys_info) ? "" : baseEntity.app_sys_info);// app_sys_info
            do_MDB.setText(75, TextUtils.isEmpty(baseEntity.tfi_1_pid) ? "" : baseEntity.tfi_1_pid);
            do_MDB.setText(76, TextUtils.isEmpty(baseEntity.tfi_1_thread_id) ? "" : baseEntity.tfi_1_thread_id);
        }

        // Value 45 also takes the last branch above and then adds int 1 under field 128.
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 45) {
            do_MDB.setInt(128, 1);
        }

        return do_MDB;
    }

    //get packed Shorts(16bit) from two input shorts(16bit)
    //两个short 拼成一个 int
    public static int packShorts(int highShort, int lowShort) {
        // Shifts highShort into the upper 16 bits and ORs lowShort into the lower ones, so (1, 1)
        // gives 65536 | 1 = 65537. lowShort must be 0..65535, because a negative int would set all
        // upper bits through sign extension. A highShort above 0x7FFF makes the result negative.
        return highShort << 16 | lowShort;
    }


    /**
     * 获取可买/卖数据包
     *
     * @param zjzh     资金账号
     * @param market   市场
     * @param zqdm     证券代码
     * @param tradeAcc 交易账号
     */
    public static MDBF buildStockRequest(String zjzh, int market, String zqdm, String tradeAcc) {
        // Market goes as int 7 while the other values are text. No password is sent.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, zjzh);// 资金账号
        do_MDB.setInt(7, market);// 市场类别
        do_MDB.setText(20, zqdm);// 证券代码
        do_MDB.setText(5, tradeAcc);// 股东代码
        return do_MDB;
    }

    /**
     * 转出包
     *
     * @param transferNum 请求参数
     */
    public static MDBF buildTransferNumQuery(QueryTransferNumBean transferNum) {
        // Same holder, security, market and side layout as buildCoveredEntrustRequest, minus the
        // quantity under 23.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, transferNum.zjzh);// 资金账号
        do_MDB.setText(2, transferNum.tradePwd);// 交易密码
        do_MDB.setText(5, transferNum.gdzh);// 股东代码
        do_MDB.setText(20, transferNum.zqdm);// 证券代码
        do_MDB.setText(7, transferNum.market);// 市场代码
        do_MDB.setText(21, transferNum.mmlb);// 买卖类别
        return do_MDB;
    }

    /**
     * 可锁数据包
     *
     * @param enableLockAmountBean 请求参数
     */
    public static MDBF buildEnableLockAmountRequest(QuEnableLockAmountBean enableLockAmountBean) {
        // Only account and password.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, enableLockAmountBean.zjzh);// 资金账号
        do_MDB.setText(2, enableLockAmountBean.tradePwd);// 交易密码
        return do_MDB;
    }

    /**
     * 可备兑数量查询  锁定解锁委托
     *
     * @param request 请求参数
     */
    public static MDBF buildCoveredEntrustRequest(CoveredEntrust request) {
        // Quantity under 23. The other fields follow the layout of buildTransferNumQuery.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, request.zjzh);// 资金账号
        do_MDB.setText(2, request.tradePwd);// 交易密码
        do_MDB.setText(5, request.gdzh);// 股东代码
        do_MDB.setText(20, request.zqdm);// 证券代码
        do_MDB.setText(7, request.market);// 市场代码
        do_MDB.setText(21, request.mmlb);// 买卖类别
        do_MDB.setText(23, request.wtsl);// 委托数量
        return do_MDB;
    }

    /**
     * 股票基础包
     *
     * @param baseBean 请求参数
     * @param flag     查询标志
     */
    public static MDBF buildStockBaseRequest(StockBaseBean baseBean, int flag) {
        // Query flag is sent as int 6. The password comes from the bean's Pwd field.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, baseBean.zjzh);
        do_MDB.setText(2, baseBean.Pwd);
        do_MDB.setInt(6, flag);//查询标志
        return do_MDB;
    }

    /**
     * 下单 新
     *
     * @param orderBean    请求参数 订单信息
     * @param operatorType 操作类型
     * @param priceType    价格类别
     */
    public static MDBFNew buildOrderNewWithStock(OrderBean orderBean, int operatorType, String priceType) {
        MDBFNew do_MDB = new MDBFNew();
        // Like buildAccountOrderRequest, account and password come from gpAccountInfo, which must
        // already be populated.
        AccountInfo.BasicInfo mBasicInfo = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo;
        String zjzh = mBasicInfo.ZJZH;
        String tradePwd = mBasicInfo.PassWord;
        do_MDB.setString(148, zjzh);// 资金账号
        do_MDB.setString(2, tradePwd); // 交易密码
        do_MDB.setString(190, orderBean.gdzh); //股东帐号
        do_MDB.setString(22, orderBean.market); // 市场代码
        do_MDB.setString(183, orderBean.hydm); // 合约代码
        do_MDB.setString(185, orderBean.wtPrice); // 委托价格
        do_MDB.setString(360, orderBean.wtNum); // 委托数量
        do_MDB.setString(219, orderBean.mmlb); // 买卖类别
        do_MDB.setString(299, orderBean.zqType); // 证券类型
        // Price type is sent here as a string under 358, while buildOrderNewRequest sends 358
        // through setInt.
        do_MDB.setString(358, priceType); // 价格类别
        return do_MDB;
    }

    /**
     * 股票持仓日期查询包
     *
     * @param stockPosition 请求参数
     */
    public static MDBF buildStockPositionRequest(StockPosition stockPosition) {
        // Start and stop values go under 31 and 32 as given, with no check for null or empty.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, stockPosition.zjzh);
        do_MDB.setText(2, stockPosition.Pwd);
        do_MDB.setText(31, stockPosition.dataStart);
        do_MDB.setText(32, stockPosition.dataStop);
        return do_MDB;
    }

    /**
     * 股票持仓
     *
     * @param request 请求参数
     */
    public static MDBF buildStockPosRequest(StockPos request) {
        // Field 11 carries the start position for paging, copied from request.start as text.
        L.i(TAG, "股票持仓[146,10]--->" + "证券代码:" + request.zqdm + "市场:" + request.market);
        MDBF sub_do_MDB = new MDBF();
        sub_do_MDB.setText(1, request.zjzh);// 资金账号
        sub_do_MDB.setText(2, request.Pwd);// 交易密码
        sub_do_MDB.setText(8, request.zqdm);// 证券代码
        sub_do_MDB.setText(7, request.market);// 市场
        sub_do_MDB.setText(11, request.start);// 开始位置
        return sub_do_MDB;
    }

    /**
     * 银证转账
     */
    public static MDBF buildBankTransferRequest(BankDataInfo bankDataInfo) {
        // The direction under 34 is copied from the bean as is. The method does not check the
        // amount under 33.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, bankDataInfo.zjzh);//资金账号
        do_MDB.setText(2, bankDataInfo.Pwd);//资金账号密码
        do_MDB.setText(20, bankDataInfo.yhbm);//银行类别
        do_MDB.setText(13, bankDataInfo.zjpwd);//资金密码
        do_MDB.setText(22, bankDataInfo.yhzh);//银行账号
        do_MDB.setText(14, bankDataInfo.yhpwd);//银行密码
        do_MDB.setText(6, bankDataInfo.bz);//币种
        do_MDB.setText(33, bankDataInfo.fsje);//发生金额
        do_MDB.setText(34, bankDataInfo.direction);//转账方向
        L.e("证券银行互转-zjzh:", bankDataInfo.zjzh + "//" + bankDataInfo.yhbm + "//" + bankDataInfo.bz);
        return do_MDB;
    }

    /**
     * 新闻资讯 标题
     */
    public static MDBF buildNewsTitleRequest(NewsTitleBean request) {
        // Only four fields, with no account or password.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(26, request.market);
        do_MDB.setText(27, request.code);
        do_MDB.setText(28, request.type);
        do_MDB.setText(29, request.startPos);
        return do_MDB;
    }

    /**
     * 统一 只有 股票代码的 报文
     *
     * @param code 公共参数 String 一般为股票代码
     */
    public static MDBF buildStringRequest(String code) {
        // Single text field 22.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(22, code);
        return do_MDB;
    }

    /**
     * 只有一个整型参数的报文
     *
     * @param type 公共参数
     */
    public static MDBF buildIntRequest(int type) {
        MDBF do_MDB = new MDBF();
        // Field 72 here is an int. buildInformationRequest puts the broker code under the same
        // number as text, so a number's meaning depends on the request.
        do_MDB.setInt(72, type);
        return do_MDB;
    }

    /**
     * 资讯
     *
     * @param request 资讯请求参数
     * @return 资讯包
     */
    public static MDBF buildInformationRequest(InformationInfo request) {
        // Start and count go under 75 and 76 as text taken from the bean.
        MDBF do_MDB = new MDBF();
        do_MDB.setText(72, request.qsdm);// 券商代码
        do_MDB.setText(32, request.informationId);// 资讯ID
        do_MDB.setText(75, request.start);// 开始位置
        do_MDB.setText(76, request.requestNum);// 资讯条数
        return do_MDB;
    }

    /**
     * 市值行权 互转
     *
     * @param request 请求参数
     */
    public static MDBFNew buildSdxMutualRequest(SdxInfo request) {
        // Only account, password and the transfer value under 1853.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, request.zjzh);// 资金账号
        do_MDB.setString(2, request.tradePwd);// 交易密码
        do_MDB.setString(1853, request.mutualValue);
        return do_MDB;
    }

    /**
     * 查询额度
     *
     * @param quotaBean 请求参数
     */
    public static MDBFNew buildQuotaBasicRequest(QuotaBean quotaBean) {
        // Base form of buildQuotaQuery, without field 2123.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, quotaBean.zjzh);// 资金账号
        do_MDB.setString(2, quotaBean.tradePwd);// 交易密码
        do_MDB.setString(22, quotaBean.market);// 市场代码
        return do_MDB;
    }

    /**
     * 下单订单 基础 请求包
     *
     * @param orderData 请求参数
     */
    public static MDBFNew buildOrderBasicRequest(OrderBean orderData) {
        // Concatenating with "" turns market, quantity and price into text, and a null reference
        // becomes the text "null". Field 200 is always "1" and the side field 219 is always "39",
        // whatever orderData.mmlb holds.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, orderData.zjzh);// 资金账号
        do_MDB.setString(2, orderData.tradePwd);// 交易密码
        do_MDB.setString(736, orderData.hydm);// 合约代码
        do_MDB.setString(190, orderData.gdzh);// 股东账号
        do_MDB.setString(22, orderData.market + "");// 市场代码
        do_MDB.setString(1704, orderData.xqType);// 行权类别
        do_MDB.setString(200, "1");
        do_MDB.setString(219, "39");// 买卖类别
        do_MDB.setString(360, orderData.wtNum + "");// 委托数量
        do_MDB.setString(185, orderData.wtPrice + "");// 委托价格
        return do_MDB;
    }

    /**
     * 组合行权
     */
    public static MDBFNew buildZuheRequest(ZuheXingQuanBean orderData) {
        // Both contract codes of the combination go under 2092 and 2093 with one shared quantity
        // under 360.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(190, orderData.gdzh);
        do_MDB.setString(148, orderData.zjzh);// 资金账号
        do_MDB.setString(2, orderData.tradePwd);// 交易密码
        do_MDB.setString(22, orderData.market + "");// 市场代码
        do_MDB.setString(360, orderData.wtNum + "");// 委托数量
        do_MDB.setString(2092, orderData.ContractCode1);// 委托证券1
        do_MDB.setString(2093, orderData.ContractCode2);// 委托证券2
        return do_MDB;
    }

    /**
     * 查询最大量 基础
     *
     * @param quMaxAmount 请求参数
     */
    public static MDBFNew buildMaxAmountBasicRequest(QuMaxAmount quMaxAmount) {
        // Base form of buildMaxAmountNewRequest, which adds 2093.
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, quMaxAmount.zjzh);// 资金账号
        do_MDB.setString(2, quMaxAmount.tradePwd);// 交易密码
        do_MDB.setString(190, quMaxAmount.gdzh);// 股东账号
        do_MDB.setString(736, quMaxAmount.hydm);// 合约代码
        do_MDB.setString(22, String.valueOf(quMaxAmount.market));// 市场代码
        do_MDB.setString(219, String.valueOf(quMaxAmount.mmlb));// 买卖类别
        do_MDB.setString(1704, quMaxAmount.xqType);// 行权类别
        do_MDB.setString(1750, String.valueOf(quMaxAmount.kpcFlag));// 开平仓
        do_MDB.setString(1751, String.valueOf(quMaxAmount.bdFlag));// 备兑标识
        do_MDB.setString(185, String.valueOf(quMaxAmount.wtPrice));// 委托价格
        return do_MDB;
    }

    /**
     * 委托查询：起始日期、市场、合约代码、委托编号
     */
    public static MDBF buildOrderQuery(String startDate, int market, String optioncode, String orderNo) {
        // Carries no account or password fields, only market (int 7), contract, start date and
        // order number.
        MDBF do_MDB = new MDBF();
        do_MDB.setInt(7, market);// 市场代码
        do_MDB.setText(20, optioncode);// 合约代码
        do_MDB.setText(21, startDate);// 起始日期
        do_MDB.setText(23, orderNo);// 委托编号
        return do_MDB;
    }

    /**
     * 期权账户 基础请求包
     */
    public static MDBF buildAccountRequest() {
        // Reads qqAccountInfo, not the gpAccountInfo used by the stock order builders, so that
        // account must be loaded first.
        AccountInfo.BasicInfo mBasicInfo = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo;
        String zjzh = mBasicInfo.ZJZH;
        String tradePwd = mBasicInfo.PassWord;
        MDBF do_MDB = new MDBF();
        do_MDB.setText(1, zjzh);
        do_MDB.setText(2, tradePwd);
        return do_MDB;
    }
}
