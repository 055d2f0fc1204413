package com.sellalia.common.bean;

/**
 * [145,28] quote list request for one menu (market and code): direction, date, decimal places,
 * sort and paging.
 */
public class HybjBean {
    public byte market;
    public String code;
    public byte direction;
    public byte date;
    public byte xsd;
    public byte hyd;
    public byte flag;
    public byte sortType;
    public short startPos;
    public short num;
}
