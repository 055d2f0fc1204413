/*
 * Adds two int fields, start and requesNum, and four string fields to the ones inherited from
 * BaseBean.
 */
package com.sellalia.common.bean;

public class TradeBaseBean extends BaseBean {
    public int requesNum;
    public int start;
    public String dataStop;
    public String dataStart;
    public String type;
    public String withdrawalDate;
}
