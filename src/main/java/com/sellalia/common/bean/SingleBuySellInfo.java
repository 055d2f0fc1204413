package com.sellalia.common.bean;

/**
 * One row of the five-level quote: its label (卖1 .. 买5), the price and the volume.
 */
public class SingleBuySellInfo {
    public String key;
    public StockItemData value;
    public String value2;
    public StockItemData value3;
    public String value4;

    public SingleBuySellInfo(String key, StockItemData value, String value2) {
        this.key = key;
        this.value = value;
        this.value2 = value2;
    }

    public SingleBuySellInfo(String key, StockItemData value, String value2, StockItemData value3, String value4) {
        this(key, value, value2);
        this.value3 = value3;
        this.value4 = value4;
    }
}
