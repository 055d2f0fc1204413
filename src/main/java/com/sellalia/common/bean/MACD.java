package com.sellalia.common.bean;

/**
 * One MACD sample. All five values are floats and start at 0.
 */
public class MACD {
    public float EMA1;// 短期EMA指数平均
    public float EMA2;// 长期EMA指数平均
    public float DIF;// DIFF
    public float DEA;// DEA
    public float BAR;// 彩色柱状线
}
