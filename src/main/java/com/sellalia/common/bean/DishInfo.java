package com.sellalia.common.bean;

/**
 * One row of the five-level quote panel: a label and its price and volume on the left (value,
 * value2, value3) and the same on the right (value4, value5, value6). index3 and index6 are the
 * quote field keys that value3 and value6 are read from, where a row is built by key.
 */
public class DishInfo {
    public String value;
    public StockItemData value2;
    public StockItemData value3;
    public String value4;
    public StockItemData value5;
    public StockItemData value6;
    public int index3;
    public int index6;

    public DishInfo(String value, StockItemData value2, StockItemData value3, String value4,
                    StockItemData value5, StockItemData value6) {
        this.value = value;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
    }
}
