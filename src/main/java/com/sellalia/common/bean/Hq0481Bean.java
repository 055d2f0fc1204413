package com.sellalia.common.bean;

/**
 * One record of the [145,81] status list: trade, financing, securities-lending and repo status
 * flags, one character each. checkKey is the record's number from the reply's start index.
 */
public class Hq0481Bean {
    public int checkKey;
    public String tradeStatus;   //交易状态标志
    public String financStatus;  //融资状态
    public String stockStatus;   //融券状态
    public String fundStatus;    //回购状态
}
