package com.sellalia.common.net;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AdvanceTransferinforBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QulimitPositonBean;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeHistoryQueryBean;
import com.sellalia.common.bean.UpdateAccountInfo;

/**
 * MDBFNew(新版)请求包，字段号与MakeMdbfPackage中的MDBFNew包一致：
 * 148资金账号 2交易密码 190股东账号 22市场 183证券代码 185委托价格 360委托数量 219买卖类别 200币种
 * 11起始位置 12请求条数 229/230起止日期。股票账号与密码取gpAccountInfo。
 */
public class MakeMdbfNewPackage {

    private static MDBFNew base(String zjzh, String tradePwd) {
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(148, zjzh);// 资金账号
        do_MDB.setString(2, tradePwd);// 交易密码
        return do_MDB;
    }

    private static MDBFNew gpAccount() {
        AccountInfo.BasicInfo mBasicInfo = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo;
        return base(mBasicInfo.ZJZH, mBasicInfo.PassWord);
    }

    /**
     * 交易查询：币种、起始位置、条数、起止日期
     */
    public static MDBFNew buildTradeBaseRequest(TradeBaseBean bean) {
        MDBFNew do_MDB = buildBaseRequest(bean);
        do_MDB.setInt(11, bean.start);// 起始位置
        do_MDB.setInt(12, bean.requesNum);// 请求条数
        if (bean instanceof TradeHistoryQueryBean) {
            do_MDB.setString(229, ((TradeHistoryQueryBean) bean).startDate);// 起始日期
            do_MDB.setString(230, ((TradeHistoryQueryBean) bean).endDate);// 结束日期
        } else {
            do_MDB.setString(229, bean.dataStart);
            do_MDB.setString(230, bean.dataStop);
        }
        return do_MDB;
    }

    /**
     * 股票持仓查询
     */
    public static MDBFNew buildStockPositionRequest(StockPosition bean) {
        MDBFNew do_MDB = base(bean.zjzh, bean.Pwd);
        do_MDB.setInt(11, bean.start);
        do_MDB.setInt(12, bean.requesNum);
        do_MDB.setString(229, bean.dataStart);
        do_MDB.setString(230, bean.dataStop);
        return do_MDB;
    }

    /**
     * 信用限额查询
     */
    public static MDBFNew buildQuotaLimitRequest(QulimitPositonBean bean) {
        MDBFNew do_MDB = base(bean.zjzh, bean.tradePwd);
        do_MDB.setString(183, bean.LimitInstrCode);// 合约代码
        return do_MDB;
    }

    /**
     * 提前入账
     */
    public static MDBFNew buildAdvanceTransferRequest(AdvanceTransferinforBean bean) {
        MDBFNew do_MDB = base(bean.zjzh, bean.tradePwd);
        do_MDB.setString(20, bean.bankID);// 银行代码
        do_MDB.setString(22, bean.bAccount);// 银行账号
        do_MDB.setString(33, bean.money);// 发生金额
        do_MDB.setString(229, bean.withDrawalData);// 日期
        return do_MDB;
    }

    private static MDBFNew buildStockOrder(OrderBean bean, int mmlb) {
        MDBFNew do_MDB = gpAccount();
        do_MDB.setString(190, bean.gdzh);// 股东帐号
        do_MDB.setString(22, bean.market);// 市场代码
        do_MDB.setString(183, bean.hydm);// 证券代码
        do_MDB.setString(185, bean.wtPrice);// 委托价格
        do_MDB.setString(360, bean.wtNum);// 委托数量
        do_MDB.setString(219, mmlb);// 买卖类别
        return do_MDB;
    }

    /**
     * 期权委托([16,3]，组合对冲的两腿)：账号、买卖类别(mmlb)、开平仓、价格类别等取自bean，字段同期权委托包
     */
    public static MDBFNew buildBuyOrderRequest(OrderBean bean) {
        return MakeMdbfPackage.buildOrderNewRequest(bean);
    }

    /**
     * 现股卖出，买卖类别0x32
     */
    public static MDBFNew buildSellOrderRequest(OrderBean bean) {
        return buildStockOrder(bean, 0x32);
    }

    public static MDBFNew buildBaseBeanRequest(BaseBean bean) {
        MDBFNew do_MDB = base(bean.zjzh, bean.tradePwd);
        do_MDB.setString(200, bean.bz);// 币种
        return do_MDB;
    }

    public static MDBFNew buildBaseRequest(TradeBaseBean bean) {
        return buildBaseBeanRequest(bean);
    }

    /**
     * 银证转账：银行账号、银行密码、资金密码
     */
    public static MDBFNew buildBankTransferRequest(String bankAccount, String bankPwd, String password) {
        MDBFNew do_MDB = gpAccount();
        do_MDB.setString(22, bankAccount);
        do_MDB.setString(14, bankPwd);
        do_MDB.setString(13, password);
        return do_MDB;
    }

    /**
     * 银证转账：银行账号、银行密码、发生金额
     */
    public static MDBFNew buildBankTransferBRequest(String bankAccount, String bankPwd, String amount) {
        MDBFNew do_MDB = gpAccount();
        do_MDB.setString(22, bankAccount);
        do_MDB.setString(14, bankPwd);
        do_MDB.setString(33, amount);
        return do_MDB;
    }

    public static MDBFNew buildStockBaseRequest(StockBaseBean bean) {
        return base(bean.zjzh, bean.Pwd);
    }

    public static MDBFNew buildStockBaseWithCodeRequest(StockBaseBean bean, String signType) {
        MDBFNew do_MDB = buildStockBaseRequest(bean);
        do_MDB.setString(20, signType);// 签署类别
        return do_MDB;
    }

    private static MDBFNew buildBankInfo(BankDataInfo bankDataInfo) {
        MDBFNew do_MDB = base(bankDataInfo.zjzh, bankDataInfo.Pwd);
        do_MDB.setString(200, bankDataInfo.bz);// 币种
        return do_MDB;
    }

    /**
     * 资金调拨：资金密码、对方账号及密码、发生金额、方向
     */
    public static MDBFNew buildBankInfoRequest(BankDataInfo bankDataInfo) {
        MDBFNew do_MDB = buildBankInfo(bankDataInfo);
        do_MDB.setString(13, bankDataInfo.zjpwd);// 资金密码
        do_MDB.setString(22, bankDataInfo.yhzh);// 对方账号
        do_MDB.setString(14, bankDataInfo.yhpwd);// 对方账号密码
        do_MDB.setString(33, bankDataInfo.fsje);// 发生金额
        do_MDB.setInt(34, bankDataInfo.direction);// 方向
        return do_MDB;
    }

    /**
     * 查询银行信息：带银行代码
     */
    public static MDBFNew buildBankInfoNewRequest(BankDataInfo bankDataInfo) {
        MDBFNew do_MDB = buildBankInfo(bankDataInfo);
        do_MDB.setString(20, bankDataInfo.yhbm);// 银行代码
        return do_MDB;
    }

    /**
     * 签署：互转值、风险标识、电子签名
     */
    public static MDBFNew buildMarkRequest(MarkBean bean) {
        MDBFNew do_MDB = base(bean.account, bean.password);
        do_MDB.setString(1853, bean.mutualValue);
        do_MDB.setString(563, bean.riskMark);
        do_MDB.setString(574, bean.elecSign);
        return do_MDB;
    }

    public static MDBFNew buildAccountRequest() {
        return gpAccount();
    }

    public static MDBFNew buildStringRequest(String tokenId) {
        MDBFNew do_MDB = new MDBFNew();
        do_MDB.setString(2020, tokenId);
        return do_MDB;
    }

    /**
     * 更新用户资料
     */
    public static MDBFNew buildUpdateAccountRequest(UpdateAccountInfo bean) {
        MDBFNew do_MDB = base(bean.faccount, bean.tradePwd);
        do_MDB.setString(33, bean.mobile);// 手机
        do_MDB.setString(34, bean.email);// 邮箱
        do_MDB.setString(35, bean.address);// 地址
        do_MDB.setString(36, bean.zip);// 邮编
        do_MDB.setString(37, bean.edu);// 学历
        do_MDB.setString(38, bean.vocation);// 职业
        do_MDB.setString(39, bean.duty);// 职务
        do_MDB.setString(40, bean.investor);// 实际控制人
        do_MDB.setString(41, bean.beneficiary);// 受益人
        do_MDB.setString(42, bean.honestyType);// 诚信记录类别
        do_MDB.setString(43, bean.honestyScore);// 诚信记录
        do_MDB.setString(44, bean.commonCode);
        return do_MDB;
    }
}
