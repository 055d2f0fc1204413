/*
 * Holds a single public integer status field and has no behavior.
 */
package com.sellalia.common.basenew;

public class NextTradeResponseBean {

    public int status;
}
