/*
 * Pairs a text label with a StockItemData value, plus an index and extra text.
 */
package com.sellalia.common.bean;

public class DishGridInfo {
    public DishGridInfo() {
    }

    /**
     * Replaces the default empty StockItemData with the given value as passed.
     */
    public DishGridInfo(String lable, StockItemData value) {
        this.label = lable;
        this.value = value;
    }

    public String label;
    public StockItemData value = new StockItemData();
    public int index;
    public String text;
}
