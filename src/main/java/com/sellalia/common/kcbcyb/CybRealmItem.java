/*
 * Realm model for one stored stock record. CybSqlManager.cacheCybInfos builds a fresh instance per
 * KcbCybItem and inserts it, and queryCybItem reads one back by stock code. Every ordinary column
 * has a plain getter and setter. primaryKey and the four flag columns are reached through
 * realmGet$/realmSet$ methods instead, and those are the ones CybSqlManager calls for them.
 */
package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;

public class CybRealmItem extends RealmObject {
    /**
     * cacheCybInfos fills this with item.stockCode, so it always carries the same value as the
     * stockCode column for rows written there.
     */
    public String primaryKey;
    /**
     * Copied in unchanged, and returned by queryCybItem along with five other columns.
     */
    public String uwvCode;

    public String getUwvCode() {
        return uwvCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStockType() {
        return stockType;
    }

    public long getSequence() {
        return sequence;
    }

    public String getBondCode() {
        return bondCode;
    }

    public long getAmount() {
        return amount;
    }

    public String getStockName() {
        return stockName;
    }

    public long getVolume() {
        return volume;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setLastPrice(long lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setCheckCode(int checkCode) {
        this.checkCode = checkCode;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getCheckCode() {
        return checkCode;
    }

    public void setUwvCode(String uwvCode) {
        this.uwvCode = uwvCode;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setBondCode(String bondCode) {
        this.bondCode = bondCode;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public String getFundCode() {
        return fundCode;
    }

    public String stockType;
    /**
     * Time, volume and amount columns are stored as the long values KcbCybItem supplies, with no
     * conversion here or in cacheCybInfos.
     */
    public long startTime;
    public long endTime;
    public long volume;
    public long amount;
    public long sequence;
    public long lastTime;
    /**
     * Written by cacheCybInfos, but not copied out by queryCybItem.
     */
    public long lastPrice;
    /**
     * The only int column among the numeric values; queryCybItem returns it.
     */
    public int checkCode;
    /** Field name is used by queries on this table. */
    public String stockCode;
    public String stockName;
    public String remark;

    public String bondCode;

    public String fundCode;

    /**
     * Per-record value copied from the item; the reply-level sha1 is stored separately by
     * cacheCybInfos in SPUtils, not in this table.
     */
    public long updateTime;

    public long getLastPrice() {
        return lastPrice;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * The four flag columns are Strings rather than booleans, so whatever text KcbCybItem holds is
     * stored as is. Of these four, queryCybItem returns only isRegistration and isVIE.
     */
    public String isRegistration;
    public String realmGet$isRegistration() {
        return isRegistration;
    }

    public String isVIE;
    public String realmGet$isVIE() {
        return isVIE;
    }

    public String noProfit;
    public String realmGet$noProfit() {
        return noProfit;
    }

    public String weightedVotingRights;
    public String realmGet$weightedVotingRights() {
        return weightedVotingRights;
    }

    /**
     * cacheCybInfos calls this first on each fresh item, before any other setter.
     */
    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String realmGet$primaryKey() {
        return primaryKey;
    }

    public void realmSet$noProfit(String noProfit) {
        this.noProfit = noProfit;
    }

    public void realmSet$isRegistration(String isRegistration) {
        this.isRegistration = isRegistration;
    }

    public void realmSet$isVIE(String isVIE) {
        this.isVIE = isVIE;
    }

    public void realmSet$weightedVotingRights(String weightedVotingRights) {
        this.weightedVotingRights = weightedVotingRights;
    }
}
