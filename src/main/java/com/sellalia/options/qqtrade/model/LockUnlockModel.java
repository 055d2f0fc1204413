/*
 * Sends lock and unlock requests for covered securities and turns the returned record set into a
 * list of CoveredEnableLock entries. The request methods copy account fields from
 * app.qqAccountInfo into a bean and pass it to app.mTradeqqNet. The parse methods rebuild lockList
 * from an MDBF result and then subscribe quotes for the same securities, in the same order.
 * fillStockNames later pairs the quote results with lockList by position, so it depends on that
 * order being kept. lockList is shared state: each parse clears it, and getLockList and
 * fillStockNames return the same instance.
 */
package com.sellalia.options.qqtrade.model;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.CoveredEnableLock;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.QuEnableLockAmountBean;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class LockUnlockModel {

    private static final String logTag = LockUnlockModel.class.getSimpleName();
    /**
     * Rebuilt in place by each parse call and handed out by reference, so callers holding it see
     * later parses.
     */
    private List<CoveredEnableLock> lockList = new ArrayList<>();
    /**
     * Captured once, when the model is created.
     */
    private QlMobileApp app = QlMobileApp.getInstance();

    /**
     * 查询可锁定数量
     */
    public void queryTransferNum(CoveredEnableLock stock, boolean isBuy) {
        // No request is sent for a null stock.
        if (stock == null) return;

        QueryTransferNumBean transferNumBean = new QueryTransferNumBean();
        transferNumBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        transferNumBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        transferNumBean.market = stock.market;
        // Falls back to app.qqAccountInfo.getAccount(stock.market) when the stock carries an empty
        // gdzh.
        transferNumBean.gdzh = TextUtils.isEmpty(stock.gdzh) ? app.qqAccountInfo.getAccount(stock.market)
                : stock.gdzh;
        transferNumBean.zqdm = stock.zqdm;

        // mmlb 43 marks lock and 44 marks unlock; submitLockEntrust uses the same two codes.
        if (isBuy) {//锁定
            transferNumBean.mmlb = 43;
        } else {//解锁
            transferNumBean.mmlb = 44;
        }
        // Without a trade connection the request is dropped with no callback.
        if (app == null || app.mTradeqqNet == null) return;
        app.mTradeqqNet.sendTransferNum(transferNumBean);
    }

    /**
     * 查询可锁定证券数量
     */
    public void queryEnableLockAmount() {
        QuEnableLockAmountBean enableLockAmountBean = new QuEnableLockAmountBean();
        enableLockAmountBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        enableLockAmountBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app == null || app.mTradeqqNet == null) return;
        app.mTradeqqNet.sendEnableLockAmount(enableLockAmountBean);
    }

    /**
     * 查询基本信息
     */
    public void queryAccountBase() {
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app == null || app.mTradeqqNet == null) return;
        app.mTradeqqNet.sendTradeBaseQuery(tradeBaseBean);
    }

    /**
     * 订阅行情
     */
    public void subscribeQuotes(List<StockInfo> items) {
        // Quote field numbers asked for each security, passed in this order to
        // HqNetProcess.requestStockList.
        List<Integer> nos = new ArrayList<>();
        nos.add(9);
        nos.add(10);
        nos.add(30);
        if (app == null || app.mHqNet == null) return;
        HqNetProcess.requestStockList(app.mHqNet, items, nos);
    }

    /**
     * 提交锁定/解锁交易
     */
    public void submitLockEntrust(CoveredEnableLock stock, String count, boolean isBuy) {
        if (stock == null) return;

        CoveredEntrust coveredEntrust = new CoveredEntrust();
        coveredEntrust.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        coveredEntrust.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        coveredEntrust.market = stock.market;
        coveredEntrust.gdzh = TextUtils.isEmpty(stock.gdzh) ? app.qqAccountInfo.getAccount(stock.market) : stock.gdzh;
        coveredEntrust.zqdm = stock.zqdm;
        if (isBuy) {//锁定
            coveredEntrust.mmlb = 43;
        } else {//解锁
            coveredEntrust.mmlb = 44;
        }

        // count goes into wtsl exactly as given; it is not parsed or range checked here.
        coveredEntrust.wtsl = count;
        // The password is masked in this log line; every other field is printed as is.
        L.d(logTag, "zjzh:" + coveredEntrust.zjzh + " pwd:***" +
                "market:" + coveredEntrust.market + " gdzh:" + coveredEntrust.gdzh + " zqdm:" +
                coveredEntrust.zqdm + " mmlb" + coveredEntrust.mmlb +
                " wtsl:" + coveredEntrust.wtsl);
        if (app == null || app.mTradeqqNet == null) return;
        app.mTradeqqNet.sendCoveredEntrust(coveredEntrust);
    }

    /**
     * 解析可锁定证券列表
     */
    public void parseLockRecords(MDBF mdbf) {
        // Clearing first means an empty result leaves lockList empty, and the quote subscription
        // still runs with an empty list.
        lockList.clear();
        int recordCount = mdbf.getRecordCount();
        List<StockInfo> stockInfoList = new ArrayList<>();
        for (int index = 0; index < recordCount; index++) {
            mdbf.seek(index);
            CoveredEnableLock coveredEnableLock = new CoveredEnableLock();
            coveredEnableLock.lockedNum = mdbf.getString(24);
            coveredEnableLock.canlockNum = mdbf.getString(23);
            // Cuts at the first dot to drop the fraction without rounding, so "1500.00" becomes
            // "1500" and ".5" becomes "".
            if (coveredEnableLock.lockedNum.indexOf(".") != -1) {
                coveredEnableLock.lockedNum = coveredEnableLock.lockedNum.substring(0,
                        coveredEnableLock.lockedNum.indexOf("."));
            }
            if (coveredEnableLock.canlockNum.indexOf(".") != -1) {
                coveredEnableLock.canlockNum = coveredEnableLock.canlockNum.substring(0,
                        coveredEnableLock.canlockNum.indexOf("."));
            }
            coveredEnableLock.zqmc = mdbf.getString(21);
            coveredEnableLock.zqdm = mdbf.getString(20);
            // market is read as an int and later cast to byte, which keeps only its low 8 bits.
            coveredEnableLock.market = mdbf.getInt(7);
            coveredEnableLock.gdzh = mdbf.getString(5);
            lockList.add(coveredEnableLock);

            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = coveredEnableLock.zqdm;
            stockInfo.market = (byte) coveredEnableLock.market;
            stockInfoList.add(stockInfo);
        }
        // Subscribing in record order is what lets fillStockNames match quotes to entries by
        // index.
        subscribeQuotes(stockInfoList);
    }

    /**
     * 解析可锁定证券列表
     */
    public void parseLockRecordsSwapped(MDBF mdbf) {
        lockList.clear();
        int recordCount = mdbf.getRecordCount();
        List<StockInfo> stockInfoList = new ArrayList<>();
        for (int index = 0; index < recordCount; index++) {
            mdbf.seek(index);
            CoveredEnableLock coveredEnableLock = new CoveredEnableLock();
            // Same as parseLockRecords except that columns 23 and 24 are read the other way round.
            coveredEnableLock.lockedNum = mdbf.getString(23);
            coveredEnableLock.canlockNum = mdbf.getString(24);
            if (coveredEnableLock.lockedNum.indexOf(".") != -1) {
                coveredEnableLock.lockedNum = coveredEnableLock.lockedNum.substring(0,
                        coveredEnableLock.lockedNum.indexOf("."));
            }
            if (coveredEnableLock.canlockNum.indexOf(".") != -1) {
                coveredEnableLock.canlockNum = coveredEnableLock.canlockNum.substring(0,
                        coveredEnableLock.canlockNum.indexOf("."));
            }
            coveredEnableLock.zqmc = mdbf.getString(21);
            coveredEnableLock.zqdm = mdbf.getString(20);
            coveredEnableLock.market = mdbf.getInt(7);
            coveredEnableLock.gdzh = mdbf.getString(5);
            lockList.add(coveredEnableLock);

            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = coveredEnableLock.zqdm;
            stockInfo.market = (byte) coveredEnableLock.market;
            stockInfoList.add(stockInfo);
        }
        subscribeQuotes(stockInfoList);
    }

    /**
     * Copies quote names into entries by list position; stockInfo must not be longer than
     * lockList, since lockList.get throws past its end.
     */
    public List<CoveredEnableLock> fillStockNames(List<StockInfo> stockInfo) {
        // Null or empty input returns lockList unchanged.
        if (stockInfo == null || stockInfo.isEmpty()) {
            return lockList;
        }

        int position = 0;
        for (StockInfo info : stockInfo) {
            // Names already read from the record set are kept; only blank ones are filled.
            if (TextUtils.isEmpty(lockList.get(position).zqmc)) {
                lockList.get(position).zqmc = info.zqmc;
            }
            position++;
        }
        return lockList;
    }

    public List<CoveredEnableLock> getLockList() {
        return lockList;
    }
}
