package com.sellalia.common.bean;

/**
 * Request for the details of one option contract held in a combination.
 */
public class QuerQqinforBean {
    public String zjzh;// 资金账号
    public String tradePwd;// 交易密码
    public String gdzh;// 股东账号
    public String hydm;// 合约代码
    public String hymc;// 合约名称
    public int market;// 市场代码
    public String contractID;// 合约编码
}
