/*
 * Combines the request, preference and database helpers behind one object by implementing all
 * three interfaces and forwarding each call unchanged to the helper given for that interface. It
 * keeps no state of its own besides the three delegates, so callers reach request sending, stored
 * dictionary flags and the stock dictionary through a single reference.
 */
package com.sellalia.manager;

import com.sellalia.common.bean.Hq105Bean;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.db.DBHelper;

import java.util.List;

public class DataManager implements RequestHelper, PreferenceHelper, DBHelper {

    private RequestHelper requestHelper;

    private PreferenceHelper preferenceHelper;

    private DBHelper dbHelper;

    /**
     * Stores the delegates as given without checks, so a null helper only fails when a method that
     * forwards to it is called.
     */
    public DataManager(RequestHelper requestHelper, PreferenceHelper preferenceHelper,
                       DBHelper dbHelper) {
        this.requestHelper = requestHelper;
        this.preferenceHelper = preferenceHelper;
        this.dbHelper = dbHelper;
    }

    @Override
    public void sendRequest(Hq105Bean bean) {
        requestHelper.sendRequest(bean);
    }

    @Override
    public void setDictMd5Flag(int market, String md5Flag) {
        preferenceHelper.setDictMd5Flag(market, md5Flag);
    }

    @Override
    public void setDictUpdate(String update) {
        preferenceHelper.setDictUpdate(update);
    }

    @Override
    public String getDictMd5Flag(int market) {
        return preferenceHelper.getDictMd5Flag(market);
    }

    @Override
    public String getDictUpdate() {
        return preferenceHelper.getDictUpdate();
    }

    @Override
    public int getSqlVersion() {
        return preferenceHelper.getSqlVersion();
    }

    @Override
    public void setSqlVersion(int version) {
        preferenceHelper.setSqlVersion(version);
    }

    @Override
    public void refreshStockDict(StockDictResp resp) {
        dbHelper.refreshStockDict(resp);
    }

    @Override
    public String getSubMatterDm(int market, String zqdm) {
        return dbHelper.getSubMatterDm(market, zqdm);
    }

    @Override
    public List<StockInfo> queryStockFuzzy(String context, int types) {
        return dbHelper.queryStockFuzzy(context, types);
    }
}
