/*
 * Deprecated record of one strategy step: application date, quantity, order price, subscription
 * price, action and cost price, with each number stored as an int or a string depending on the
 * field.
 */
package com.sellalia.common.bean;

@Deprecated
public class TradeBbwyStrategy {
    /**
     * 申请日期
     */
    public int BbwyXqrq;
    /**
     申购量(申购份额,整份数/赎回数量)
     */
    public int BbwySl;
    /**
     委托价格
     */
    public String BbwyZxj;
    /**
     申赎价格(交易类型为申赎操作时有效)
     */
    public String BbwySrzr;
    /**
     交易动作
     */
    public String BbwyCaozuo;
    /**
     成本价格
     */
    public String BbwyDj;
}
