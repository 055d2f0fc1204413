package com.sellalia.common.bean;

/**
 * [145,14] tick detail request: market, code and how many ticks to fetch.
 */
public class QQDetailBean {
    public byte market;
    public String code;
    public Short requestLen;
}
