package com.sellalia.common.bean;

/**
 * One level of the order screen's five-level quotes: label, coloured price and volume text.
 */
public class FiveDisc {
    public String label;
    public StockItemData price;
    public String volume;

    public FiveDisc(String label, StockItemData price, String volume) {
        this.label = label;
        this.price = price;
        this.volume = volume;
    }
}
