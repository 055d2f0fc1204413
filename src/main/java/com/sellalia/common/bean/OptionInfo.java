package com.sellalia.common.bean;

/**
 * One option contract of the account's contract list, used for the expiry reminders.
 */
public class OptionInfo {
    public String hydm;    //合约代码
    public String zqdm;    //证券代码
    public String zqmc;    //证券名称
    public String dqDate;  //到期日
    public double xqj;     //行权价
    public int market;
    public int type;       //0 认购, 1 认沽
}
