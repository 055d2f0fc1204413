package com.sellalia.common.bean;

/**
 * 持仓股票信息
 */
public class HoldingStockResp {
    /*交易市场*/
    public String hsMarket;
    /*证券名称*/
    public String hsName;
    /*证券代码*/
    public String hsCode;
    /*交易类别*/
    public int hsTradeType;
    /*成交均价*/
    public String hsCbj;
    /*证券类别*/
    public String hsZqlb;
    /*成交数量*/
    public long hsCjl;
    /*成交日期*/
    public String hsCjDate;
    /*成交时间*/
    public String hsCjTime;
    /*持仓类型*/
    public int holdType;
}
