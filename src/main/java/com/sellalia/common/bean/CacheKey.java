package com.sellalia.common.bean;

/**
 * Key of a stock list that arrives in several packages: code, market and trade date. Lookups
 * compare the fields, so it keeps Object's equals and hashCode.
 */
public class CacheKey {
    public String zqdm;
    public int market;
    public int hydate;
}
