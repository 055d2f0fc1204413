package com.sellalia.common.bean;

/**
 * Request for the largest amount an order or an exercise may take (查询最大下单量).
 */
public class QuMaxAmount {
    public String zjzh;// 资金账号
    public String tradePwd;// 交易密码
    public String gdzh;// 股东账号
    public String hydm;// 合约代码
    public int market;// 市场代码
    public int mmlb;// 买卖类别
    public int kpcFlag;// 开平仓
    public int bdFlag;// 备兑标识
    public String xqType;// 行权类别
    public String wtPrice;// 委托价格
    public String zqlb;// 证券类别
    public int jglb;// 价格类别
    public int fokFlag;// fok 标识
    public String contractCode2;// 委托证券2
}
