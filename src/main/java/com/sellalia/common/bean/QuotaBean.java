package com.sellalia.common.bean;

/**
 * Request for the purchase quota, or an application for a new one (限购额度).
 */
public class QuotaBean {
    public String zjzh;// 资金账号
    public String tradePwd;// 交易密码
    public int market;// 市场代码
    public String buyQuotaAmount;// 买入额度
}
