package com.sellalia.common.bean;

/**
 * Request for the risk warning of a stock before an order.
 */
public class WarnBean {
    public String zjzh;// 资金账号
    public String Pwd;// 交易密码
    public String zqdm;// 证券代码
    public int market;// 交易市场
    public int mmlb;// 买卖类别
}
