package com.sellalia.common.bean;

/**
 * Request for the ex-rights (权息) records of one instrument.
 */
public class QuanXiBean {
    public byte market;
    public String code;
    public byte type;
    public int startTime;
    public int endTime;
    public short num;
    public byte isReturnLastDate;
}
