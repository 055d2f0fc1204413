/*
 * Deprecated holder for one product's code and ETF flag, whether it is held, and its maturity,
 * principal and strategy details.
 */
package com.sellalia.common.bean;

@Deprecated
public class TradeDataInfo {
    /**
     * 委托代码(ax_prodcode)
     */
    public String BBWY_ONE_CODE;
    public String BBWY_ONE_IsChe;
    /**
     是否是ETF(ax_etfyn)
     0为非ETF，1为ETF
     */
    public String BBWY_ONE_ETF;

    public int BBWY_ONE_Have;//是否持有股票(ax_in)

    public String BBWY_THR_QiXian;//ay_maturedate
    public String BBWY_THR_Bengjin;//ay_benjin

    public String BBWY_TWO_StrategyDetails;//策略详情（ay_etftype）

}
