package com.brisavex.yun.bean;

/**
 * Position fields, with Chinese notes giving each field's meaning.
 */
public class HoldPostionBean {

    public String stockAccount;//String	股东账号
    public String fundAccount;//String	资金账号
    public int exchange;//int	交易市场
    public int positionKind;//int	证券种类
    public String commodityCode = "";//String	证券代码
    public String commodityName = "";//String	证券名称
    public String commoditySubName = "";
    /**
     * Counts start at -1, not 0, so a count never assigned differs from a real zero.
     */
    public int holdCount = -1;//int	持仓数量
    public int available = -1;//int	可卖数量
    /**
     * 0 unless set.
     */
    public int isCovered = 0;//int	是否是备兑
}
