package com.sellalia.common.bean;

/**
 * Request for the trend (分时) of one instrument.
 */
public class TrendBean {
    public byte market;
    public String code;
    public Short startTime = 0;
    public short applyType;
    public short applyOffset;
    public int childType;
}
