/*
 * Realm model for a stored stock record with fewer columns than CybRealmItem. It holds type, start
 * and end time, name, code, remark, bond code and fund code, plus a primaryKey reached through
 * realmGet$/realmSet$.
 */
package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;

public class KcbRealmItem extends RealmObject {
    /**
     * Filled only through realmSet$primaryKey; nothing in this class derives it from stockCode, so
     * whoever writes a row sets it.
     */
    public String primaryKey;
    public String stockType;
    /**
     * Times are stored as plain long values, with no conversion in this class.
     */
    public long startTime;
    public long endTime;

    public long getEndTime() {
        return endTime;
    }
    public String getStockType() {
        return stockType;
    }
    public String getBondCode() {
        return bondCode;
    }
    public String getStockCode() {
        return stockCode;
    }
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStockName() {
        return stockName;
    }

    public void setBondCode(String bondCode) {
        this.bondCode = bondCode;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public String getFundCode() {
        return fundCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getRemark() {
        return remark;
    }

    public String stockName;
    public void setStockName(String stockName) {
        this.stockName = stockName;
    }
    /**
     * Has getter and setter like the other text columns, but unlike CybRealmItem it has no
     * uwvCode, checkCode or flag columns to return beside it.
     */
    public String stockCode;
    public String remark;

    public String bondCode;
    public String fundCode;

    public String realmGet$primaryKey() {
        return primaryKey;
    }

    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
