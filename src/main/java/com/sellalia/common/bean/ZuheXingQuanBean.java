package com.sellalia.common.bean;

/**
 * Order for a merged exercise of two contracts (合并行权).
 */
public class ZuheXingQuanBean {
    public String zjzh;// 资金账号
    public String tradePwd;// 交易密码
    public String gdzh;// 股东账号
    public int market;// 市场代码
    public String ContractCode1;// 委托证券1
    public String ContractCode2;// 委托证券2
    public int wtNum;// 委托数量
}
