package com.sellalia.common.bean;

/**
 * One moving-average point of the K-line chart, in price units; hidden until isShow is set.
 */
public class KLineMA {
    public int MA;
    public boolean isShow;
}
