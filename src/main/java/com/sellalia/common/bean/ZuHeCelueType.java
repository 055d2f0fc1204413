package com.sellalia.common.bean;

/**
 * One combination strategy the exchange accepts and the rules its two legs must meet. Fields
 * ending in 1 and 2 belong to the first and second leg; the ...Name fields hold the text shown
 * for the code beside them.
 */
public class ZuHeCelueType {
    public int exchangeNum;// 交易市场
    public String exchangeName;
    public String comboCode;// 组合策略编码
    public String comboName;// 组合策略名称
    public String sameEndDateType;// 到期日是否相同
    public String sameEndDateName;
    public String sameObjectType;// 标的是否相同
    public String sameObjectName;
    public String sameUnitType;// 合约单位是否相同
    public String sameUnitName;
    public int legCount;// 成分合约个数
    public String legDirect1;// 持仓方向
    public String legDirectN1;
    public String legType1;// 合约类型
    public String legTypeN1;
    public int legRightNo1;// 行权价高低顺序
    public int legAmount1;// 数量
    public String legDirect2;
    public String legDirectN2;
    public String legType2;
    public String legTypeN2;
    public int legRightNo2;
    public int legAmount2;
    public String nearExpireDays;// 临近到期天数
}
