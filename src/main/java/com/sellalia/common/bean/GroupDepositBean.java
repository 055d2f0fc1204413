package com.sellalia.common.bean;

/**
 * Combination position request (declare, split or query) with its two legs.
 */
public class GroupDepositBean {
    public String zjzh;        //资金账号
    public String passWord;    //交易密码
    public String gdzh;        //股东代码
    public int market;         //交易市场
    public String comboCode;   //组合策略代码
    public String comboId;     //组合ID
    public int type;           //买卖类别
    public String LegCode1;
    public int LegDirect1;
    public String LegCode2;
    public int LegDirect2;
    public String wtNum;       //委托数量
}
