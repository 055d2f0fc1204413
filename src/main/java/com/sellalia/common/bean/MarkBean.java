package com.sellalia.common.bean;

/**
 * Risk-disclosure signing request sent after a login that asks for it.
 */
public class MarkBean {
    public String account;      //资金账号
    public String password;     //交易密码
    public String mutualValue;
    public String riskMark;     //风险标识
    public String elecSign;     //电子签名
}
