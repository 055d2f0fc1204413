package com.sellalia.common.bean;

/**
 * Common fields of a stock trade request. The stock builders read the password from Pwd; the
 * shared ones read tradePwd from BaseBean.
 */
public class StockBaseBean extends BaseBean {
    public String Pwd;// 交易密码
}
