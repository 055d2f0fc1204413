/*
 * Keeps the stock dictionary in sync for each market and looks up single entries in the Realm
 * store. syncDictionary reads the market list and SQL version from the ini file, decides whether
 * to send stored MD5 flags or empty ones, and queues one request per market. The presenter
 * callbacks then ask for later pages, restart a market whose page was lost, and pass finished
 * responses to the database helper. A timer unregisters the presenter 15 seconds after the last
 * market's request. The find methods copy the first matching Realm row into a StockDictInfo and
 * close the Realm before they return.
 */
package com.sellalia.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Hq105Bean;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockDictRealmItem;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.hq.callback.IDict105CallBack;
import com.sellalia.common.hq.presenter.Hq105Presenter;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.rxjava.RxJavaUtils;
import com.sellalia.utils.rxjava.RxScheduler;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StockDictManager implements IDict105CallBack {

    private static final String TAG = "StockDictManager";

    /**
     * getInstance creates this lazily while holding the class lock.
     */
    private static StockDictManager instance;

    private final Hq105Presenter presenter;

    /**
     * Because this field is static, all instances share it, and every constructor call sets it
     * again from the application.
     */
    private static DataManager dataManager;

    private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]*");
    /**
     * Set to true when the SQL version rises or the market list changes, and never set back to
     * false here, so every later request from this instance sends an empty MD5 flag.
     */
    private boolean updated = false;

    public synchronized static StockDictManager getInstance() {
        if(instance == null) {
            instance = new StockDictManager();
        }

        return instance;
    }

    /**
     * Registers the presenter as soon as the object is built, so 105 responses reach these
     * callbacks. The application must already hold its DataManager.
     */
    public StockDictManager() {
        dataManager = QlMobileApp.getInstance().getDataManager();
        presenter = new Hq105Presenter(this);
        presenter.registerOnce();
    }

    /**
     * Registers again first, because the timer from the previous run unregisters the presenter.
     * All the work, including the 500 ms sleeps, runs in doInThread, and doInUI does nothing.
     */
    public void syncDictionary() {
        presenter.registerOnce();
        new RxJavaUtils<Boolean>().handleDataByThread(new RxScheduler<Boolean>() {
            @Override
            public Boolean doInThread() {
                String tempDictUpdate = dataManager.getDictUpdate();
                MIniFile miniFile = QlMobileApp.getInstance().getMIniFile();
                String marketStr = miniFile.ReadString("requestdict", "markets", "");//1,2,3

                // If no markets are configured, nothing is requested and neither the stored
                // version nor the market string changes.
                if (TextUtils.isEmpty(marketStr)) {
                    //未配置市场
                    return null;
                }

                // A higher config version takes priority over a market change. For example, stored
                // -1 and config 0 force a reload and save 0, but the market string is not saved in
                // that pass, so the next sync sees the change and forces a reload again.
                int sqlVersion = miniFile.ReadInt("updatesql", "version", 0);
                if (sqlVersion > dataManager.getSqlVersion()) {
                    //sql版本升高 强制更新字典
                    updated = true;
                    dataManager.setSqlVersion(sqlVersion);
                } else if ( !TextUtils.isEmpty(marketStr) && !TextUtils.equals(tempDictUpdate, marketStr) ) {
                    //市场配置变化 强制更新字典
                    updated = true;
                    dataManager.setDictUpdate(marketStr);
                }

                // Each comma-separated entry must be a bare integer. "1,2,3" gives markets 1, 2
                // and 3, while "1, 2" makes parseInt throw NumberFormatException.
                String[] markets = marketStr.split(",");
                List<Integer> marketList = new ArrayList<>();
                for (String temp : markets) {
                    marketList.add(Integer.parseInt(temp));
                }

                // index counts the requests sent so the timer starts only after the last market.
                // Before each request the loop waits 500 ms; if that wait is interrupted, it
                // restores the interrupt flag and still sends.
                int index = 0;
                for (int market : marketList) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        L.e(e.getMessage());
                        Thread.currentThread().interrupt();
                    }
                    // Every market starts at position 0.
                    presenter.saveBean(buildRequest(market, updated, 0));
                    index++;
                    if (index == marketList.size()) {
                        //最后一个市场请求后 开启15s定时器 取消接收105数据
                        RxTimer.uncancellableTimer(1000 * 15, presenter::unregisterOnce);
                    }
                }
                return null;
            }

            @Override
            public void doInUI(Boolean aBoolean) {

            }
        });
    }

    /**
     * When md5FlagEmpty is true, an empty flag is sent in place of the stored one. reqFileds holds
     * one code that depends on the market, then 0x02, 0x03, 0x05, 0x08, 0x09 and 0x0A every time,
     * then optional codes chosen by config.
     */
    private Hq105Bean buildRequest(int market, boolean md5FlagEmpty, int pos) {
        boolean ChkSz105LongName = QlMobileApp.getInstance().mConfigInfo.isLongAbbreviation();

        List<Integer> codetlv = new ArrayList<>();
        Hq105Bean bean = new Hq105Bean();
        bean.reqType = 0;
        bean.market = (byte) market;
        String getmd5Flag;

        if (md5FlagEmpty) {
            getmd5Flag = "";
        } else {
            getmd5Flag = dataManager.getDictMd5Flag(market);
        }
        L.i(TAG, "md5show: getmd5Flag = " + getmd5Flag);

        // A missing or null stored flag becomes an empty string, so md5Flag is never null.
        bean.md5Flag = TextUtils.isEmpty(getmd5Flag) ? "" : getmd5Flag;
        bean.startPos = (short) pos;

        //请求的字典字段
        if (market == 1 || market == 16 || market == 3) {
            codetlv.add(0x06);
        } else if (market != 19 && market != 18) {
            codetlv.add(0x01);
        } else {
            codetlv.add(0x07);
        }
        codetlv.add(0x02);
        codetlv.add(0x03);
        codetlv.add(0x05);
        codetlv.add(0x08);
        codetlv.add(0x09);
        codetlv.add(0x0A);
        if (QlMobileApp.getInstance().mConfigInfo.isReqDictExtFields()) {
            codetlv.add(0x0D);
            codetlv.add(0x0F);
        }
        if (!HqUtil.isNotSupportSZLongName()) {
            codetlv.add(0x0E);
        }
        if (ChkSz105LongName) {
            codetlv.add(0x11);
        }

        // Code 0x13 needs both the config switch and market 1 or 2.
        if (QlMobileApp.getInstance().mConfigInfo.isReqDictField19() && (market == 1 || market == 2)) {
            codetlv.add(0x13);
        }
        // Each Integer is narrowed to a byte, and every code added here is below 0x80, so none
        // becomes negative.
        byte[] listtlv = new byte[codetlv.size()];
        for (int i = 0; i < codetlv.size(); i++) {
            listtlv[i] = codetlv.get(i).byteValue();
        }
        bean.reqFileds = listtlv;
        return bean;
    }

    @Override
    public void onDictComplete(StockDictResp stockDictResp) {
        // Passes each finished market response to refreshStockDict on the database helper.
        dataManager.refreshStockDict(stockDictResp);
    }

    @Override
    public void onMarketProgress(int market, int pos) {
        // Requests the next page from the position the presenter reports, using the same MD5
        // choice as the first request.
        presenter.saveBean(buildRequest(market, updated, pos));
    }

    @Override
    public void onMarketLosePage(int market) {
        // A lost page restarts that market from position 0.
        presenter.saveBean(buildRequest(market, updated, 0));
    }

    @Override
    public void onError() {

    }


    /**
     * Returns an empty StockDictInfo rather than null when no row has this code, and if several
     * markets share the code, the first Realm match is used. Fields are copied before closeRealm
     * because managed Realm objects cannot be read after their Realm is closed.
     */
    public StockDictInfo findStockByCode(String zqdm) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<StockDictRealmItem> realmQuery = realm.where(StockDictRealmItem.class);
        realmQuery.equalTo("zqdm", zqdm);
        StockDictRealmItem dbStock = realmQuery.findFirst();
        StockDictInfo stockInfo = new StockDictInfo();
        if (dbStock != null) {
            L.d(TAG, "primaryKey:" + dbStock.primaryKey +
                    ",Kcb code:" + dbStock.zqdm +
                    ",name:" + dbStock.zqmc);
            stockInfo.primaryKey = dbStock.primaryKey;
            stockInfo.zqdm = dbStock.zqdm;
            stockInfo.zqmc = dbStock.zqmc;
            stockInfo.zqlb = dbStock.zqlb;
            stockInfo.market = dbStock.market;
            stockInfo.sortFlag = dbStock.sortFlag;
            stockInfo.zqlbSortFlag = dbStock.zqlbSortFlag;
            stockInfo.bdCode = dbStock.subMatter_dm;
        }
        closeRealm(realm);
        return stockInfo;
    }

    /**
     * Skips a null or already-closed Realm, so calling it twice does nothing.
     */
    private void closeRealm(Realm realm) {
        if (realm != null && !realm.isClosed()) {
            L.i(TAG, "主动关闭realm");
            realm.close();
        }
    }

    /**
     * Matches both market and code, and copies more fields than findStockByCode, including the
     * sub-phase list.
     */
    @SuppressLint("CheckResult")
    public StockDictInfo findStockByCodeAndMarket(String zqdm, int market) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<StockDictRealmItem> realmQuery = realm.where(StockDictRealmItem.class);
        realmQuery.equalTo("market", market);
        realmQuery.equalTo("zqdm", zqdm);
        StockDictRealmItem dbStock = realmQuery.findFirst();
        StockDictInfo stockInfo = new StockDictInfo();
        if (dbStock != null) {
            stockInfo.primaryKey = dbStock.primaryKey;
            stockInfo.zqdm = dbStock.zqdm;
            stockInfo.zqmc = dbStock.zqmc;
            stockInfo.zqlb = dbStock.zqlb;
            stockInfo.market = dbStock.market;
            stockInfo.sortFlag = dbStock.sortFlag;
            stockInfo.zqlbSortFlag = dbStock.zqlbSortFlag;
            stockInfo.qiOrQ = dbStock.qiOrQ;
            stockInfo.noProfit = dbStock.noProfit;
            stockInfo.weightedVotingRights = dbStock.weightedVotingRights;
            stockInfo.isRegistration = dbStock.isRegistration;
            stockInfo.isVIE = dbStock.isVIE;
            stockInfo.isCDR = dbStock.isCDR;
            stockInfo.bdCode = dbStock.subMatter_dm;
            // With no scheduler set, this Flowable runs synchronously, so the sub-phase entries
            // are added to stockInfo before the Realm closes.
            Flowable.fromIterable(dbStock.mSZBSubPhaseList)
                    .map(subPhase -> {
                        StockDictInfo.SZBSubPhaseBase subPhaseBase = new StockDictInfo.SZBSubPhaseBase();
                        subPhaseBase.subTradingPhaseCode = subPhase.realmGet$subTradingPhaseCode();
                        subPhaseBase.tradingType = subPhase.realmGet$tradingType();
                        return subPhaseBase;
                    }).subscribe((Consumer<StockDictInfo.SZBSubPhaseBase>)
                    subPhaseBase -> stockInfo.mSZBSubPhaseList.add(subPhaseBase));
        }
        closeRealm(realm);
        return stockInfo;
    }
}
