/*
 * Message object pairing a StockInfo with a boolean flag, both in public mutable fields.
 */
package com.sellalia.event;

import com.sellalia.common.bean.StockInfo;

public class Hq10Event {

    public StockInfo stockInfo;
    public boolean flag;

    public Hq10Event(StockInfo stockInfo, boolean flag) {
        this.stockInfo = stockInfo;
        this.flag = flag;
    }
}
