package com.sellalia.common.bean;

/**
 * Request for the amount that can be locked or unlocked (可划转数量查询).
 */
public class QueryTransferNumBean {
    public String zjzh;// 资金账号
    public String tradePwd;// 交易密码
    public String gdzh;// 股东代码
    public String zqdm;// 证券代码
    public int market;// 市场代码
    public int mmlb;// 买卖类别
}
