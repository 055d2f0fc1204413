package com.sellalia.common.bean;

/**
 * [145,46] status of one code: trade, financing, securities-lending and repo status characters.
 */
public class Hq46Bean {
    public String code;
    public char tradeStatus;   //交易状态
    public char financStatus;  //融资状态
    public char stockStatus;   //融券状态(股票状态)
    public char fundStatus;    //回购状态
}
