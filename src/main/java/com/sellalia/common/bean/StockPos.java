package com.sellalia.common.bean;

/**
 * Request for the stock positions (股票持仓).
 */
public class StockPos {
    public String zjzh;// 资金账号
    public String Pwd;// 交易密码
    public String zqdm;// 证券代码
    public int market;// 市场
    public int start;// 开始位置
}
