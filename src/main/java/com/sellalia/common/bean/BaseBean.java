package com.sellalia.common.bean;

/**
 * Common request fields: funds account, trade password, currency/flag and the protocol numbers
 * (main and child type) that TradeNetProcess.sendBaseBean sends to.
 */
public class BaseBean {
    public String zjzh;      //资金账号
    public String tradePwd;  //交易密码
    public String bz;        //币种/标志
    public int mianType;
    public int childType;
}
