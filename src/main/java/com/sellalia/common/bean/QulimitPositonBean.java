/*
 * Adds one instrument code field to the inherited TradeBaseBean fields.
 */
package com.sellalia.common.bean;

/**
 * 这个类作用于返回的撤单可能需要用到的券仓余额返回之类的都通过该类来接收
 */

public class QulimitPositonBean extends TradeBaseBean {
    public String LimitInstrCode;
    public QulimitPositonBean(){

    }
}
