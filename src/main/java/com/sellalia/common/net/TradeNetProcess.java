/*
 * Static helpers that each build one request body and hand it to whatever IOptTradeNetty the
 * caller passes; they keep no state. MDBFNew bodies go to receiveMdbfNew and MDBF bodies to
 * receiveMdbf, and the connection decides when each is sent; with TradeGpNet, that means sending
 * at once or waiting in its queue. Several helpers take the main and sub type from the caller or
 * from the bean, so the same body can go out under different types.
 */
package com.sellalia.common.net;

import com.sellalia.common.bean.AdvanceTransferinforBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QulimitPositonBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.UpdateAccountInfo;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.utils.StockUtils;

/**
 * Declared final and holds only static methods, so it is used without an instance.
 */
public final class TradeNetProcess {
    /**
     * 密匙协议(头)
     */
    public static void sendSdxQueryA(IOptTradeNetty tradegpNet, SdxInfo bean) {
        // A and D share buildSdxMutualRequest and differ only in subtype, 32 against 48.
        tradegpNet.receiveMdbfNew(1, 32, MakeMdbfPackage.buildSdxMutualRequest(bean));
    }

    public static void sendSdxQueryC(IOptTradeNetty tradegpNet, SdxInfo bean) {
        // C and B share buildSdxRequest and differ only in subtype, 34 against 6.
        tradegpNet.receiveMdbfNew(1, 34, MakeMdbfPackage.buildSdxRequest(bean));
    }

    public static void sendSdxQueryD(IOptTradeNetty tradegpNet, SdxInfo bean) {
        tradegpNet.receiveMdbfNew(1, 48, MakeMdbfPackage.buildSdxMutualRequest(bean));
    }

    /**
     * 密匙信息(头)
     */
    public static void sendSdxQueryB(IOptTradeNetty tradegpNet, SdxInfo bean) {
        tradegpNet.receiveMdbfNew(1, 6, MakeMdbfPackage.buildSdxRequest(bean));
    }

    public static void sendTradeBase(IOptTradeNetty tradegpNet, TradeBaseBean bean, int mainType, int subType) {
        // Builds with MakeMdbfNewPackage; sendTradeBaseAlt uses
        // MakeMdbfPackage.buildBaseNewRequest, the builder behind TradeGpNet.queryTrade. Both let
        // the caller choose the types.
        tradegpNet.receiveMdbfNew(mainType, subType, MakeMdbfNewPackage.buildTradeBaseRequest(bean));
    }

    public static void sendTradeBaseAlt(IOptTradeNetty tradegpNet, TradeBaseBean bean, int mainType, int subType) {
        tradegpNet.receiveMdbfNew(mainType, subType, MakeMdbfPackage.buildBaseNewRequest(bean));
    }

    /**
     * 查询交易通知查询(头)
     *
     * @param ZJZH     账号
     * @param JE       金额
     * @param TXLSH    通讯流水号
     */
    public static void sendTransferQuery(IOptTradeNetty tradegpNet, String ZJZH, String JE, String TXLSH) {
        MDBFNew mdbf = new MDBFNew();
        // Fields 148, 2 and 614 take the amount, serial number and account, filled in the order
        // JE, TXLSH, ZJZH rather than the parameter order.
        mdbf.setString(148, JE);
        mdbf.setString(2, TXLSH);
        mdbf.setString(614, ZJZH);
        tradegpNet.receiveMdbfNew(1, 60, mdbf);
    }

    public static void sendStockPositionRequest(IOptTradeNetty tradegpNet, StockPosition bean, int mainType, int subType) {
        // The caller supplies both types, so the same position body can be sent under any pair.
        tradegpNet.receiveMdbfNew(mainType, subType, MakeMdbfNewPackage.buildStockPositionRequest(bean));
    }

    /**
     * 交易头
     */
    public static void sendTradeBaseQuery(IOptTradeNetty netty, TradeBaseBean bean) {
        // Fixed at 1,53 with the history query body from MakeMdbfPackage.
        netty.receiveMdbfNew(1, 53, MakeMdbfPackage.buildHistoryQuery(bean));
    }

    /**
     * 信用限额查询(头)
     */
    public static void sendQuotaLimit(IOptTradeNetty netty, QulimitPositonBean bean, int mainType, int subType) {
        netty.receiveMdbfNew(mainType, subType, MakeMdbfNewPackage.buildQuotaLimitRequest(bean));
    }

    /**
     * 提前入账(头)
     */
    public static void sendAdvanceTransfer(IOptTradeNetty netty, AdvanceTransferinforBean bean) {
        netty.receiveMdbfNew(20, 49, MakeMdbfNewPackage.buildAdvanceTransferRequest(bean));
    }

    /**
     * 现股买入(头)
     */
    public static void sendBuyOrderRequest(IOptTradeNetty netty, OrderBean bean) {
        // The market is rewritten in the caller's bean first, as in TradeGpNet's order methods;
        // buy 16,3 and sell 16,134 both take this step.
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        netty.receiveMdbfNew(16, 3, MakeMdbfNewPackage.buildBuyOrderRequest(bean));
    }

    /**
     * 现股卖出(头)
     */
    public static void sendSellOrderRequest(IOptTradeNetty netty, OrderBean bean) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        netty.receiveMdbfNew(16, 134, MakeMdbfNewPackage.buildSellOrderRequest(bean));
    }

    /**
     * 基础协议头
     */
    public static void sendBaseBeanNew(IOptTradeNetty netty, BaseBean bean) {
        MDBFNew mdbfNew = MakeMdbfNewPackage.buildBaseBeanRequest(bean);
        // Types come from the bean's mianType and childType, so the bean alone decides where the
        // body goes; sendBaseBean does the same in MDBF format.
        netty.receiveMdbfNew(bean.mianType, bean.childType, mdbfNew);
    }

    /**
     * 交易头
     */
    public static void sendTradeBaseRequest(IOptTradeNetty netty, TradeBaseBean bean) {
        netty.receiveMdbfNew(16, 24, MakeMdbfNewPackage.buildBaseRequest(bean));
    }

    /**
     * 银行转账(头) 转账
     */
    public static void sendBankTransferA(IOptTradeNetty netty, String bankAccount, String bankPwd, String password) {
        // Variant A is subtype 153 and carries a password; sendBankTransferB is 152 and carries an
        // amount.
        netty.receiveMdbfNew(108, 153, MakeMdbfNewPackage.buildBankTransferRequest(bankAccount, bankPwd, password));
    }

    /**
     * 代码查询节点头(头)
     */
    public static void sendStockBaseWithCode(IOptTradeNetty netty, StockBaseBean bean, String signType) {
        netty.receiveMdbfNew(5, 2, MakeMdbfNewPackage.buildStockBaseWithCodeRequest(bean, signType));
    }

    /**
     * 查询银行信息(头)
     */
    public static void sendBankInfoNew(IOptTradeNetty netty, BankDataInfo bankDataInfo) {
        netty.receiveMdbfNew(8, 3, MakeMdbfNewPackage.buildBankInfoNewRequest(bankDataInfo));
    }

    /**
     * 代码查询
     */
    public static void sendStockBaseRequest(IOptTradeNetty netty, StockBaseBean bean) {
        netty.receiveMdbfNew(5, 1, MakeMdbfNewPackage.buildStockBaseRequest(bean));
    }

    /**
     * 签署节点头(头)
     */
    public static void sendMarkRequest(IOptTradeNetty netty, MarkBean bean) {
        netty.receiveMdbfNew(1, 5, MakeMdbfNewPackage.buildMarkRequest(bean));
    }

    /**
     * 账户头
     */
    public static void sendWithNewPackage(IOptTradeNetty netty, int mainType, int subType) {
        // Account body built with no inputs; sendWithPackage sends the MDBF counterpart through
        // receiveMdbf.
        netty.receiveMdbfNew(mainType, subType, MakeMdbfNewPackage.buildAccountRequest());
    }

    /**
     * 基础协议头
     */
    public static void sendBaseBean(IOptTradeNetty netty, BaseBean bean) {
        MDBF mdbf = MakeMdbfPackage.buildBaseBeanRequest(bean);
        // Sent through receiveMdbf, so with TradeGpNet a bean whose types are 146,0 or 146,1 skips
        // the queue.
        netty.receiveMdbf(bean.mianType, bean.childType, mdbf);
    }

    /**
     * 账户头
     */
    public static void sendWithPackage(IOptTradeNetty tradefpNet, int mainType, int subType) {
        tradefpNet.receiveMdbf(mainType, subType, MakeMdbfPackage.buildAccountRequest());
    }

    /**
     * 银行转账(头)
     */
    public static void sendBankTransferB(IOptTradeNetty netty, String bankAccount, String bankPwd, String amount) {
        netty.receiveMdbfNew(108, 152, MakeMdbfNewPackage.buildBankTransferBRequest(bankAccount, bankPwd, amount));
    }

    /**
     * 账户信息(头)
     */
    public static void sendStringRequest(IOptTradeNetty netty, String tokenId) {
        netty.receiveMdbfNew(1, 4, MakeMdbfNewPackage.buildStringRequest(tokenId));
    }

    /**
     * 查询银行(头)
     */
    public static void sendBankInfoRequest(IOptTradeNetty netty, BankDataInfo bankDataInfo) {
        netty.receiveMdbfNew(8, 1, MakeMdbfNewPackage.buildBankInfoRequest(bankDataInfo));
    }

    /**
     * 修改密码(头) 验证交易密码(头)
     */
    public static void sendPasswordQuery(IOptTradeNetty netty, String accountId, String password) {
        MDBF mdbf = new MDBF();
        mdbf.setText(20, accountId);
        mdbf.setText(21, password);
        // Field 22 is always the integer 10, the only setInt in these helpers; fields 20 and 21
        // carry the account and password.
        mdbf.setInt(22, 10);
        // Goes out as MDBF 146,248, so with TradeGpNet it follows the receiveMdbf queue rules.
        netty.receiveMdbf(146, 248, mdbf);
    }

    /**
     * 更新用户头
     */
    public static void sendUpdateAccount(IOptTradeNetty netty, UpdateAccountInfo bean) {
        netty.receiveMdbfNew(1, 33, MakeMdbfNewPackage.buildUpdateAccountRequest(bean));
    }
}
