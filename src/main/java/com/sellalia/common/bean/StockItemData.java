package com.sellalia.common.bean;

/**
 * One value as a quote screen shows it: its text and text colour (a resolved colour, not a
 * resource id), the background colour of its row, and how it compares with the reference price.
 */
public class StockItemData {
    public String stockItem;
    public int colorId;
    /**
     * -1 leaves the row without a background overlay.
     */
    public int bgColorId = -1;
    /**
     * 0 above the reference price (涨), -2 below it (跌); -1 until a comparison sets it.
     */
    public int compareFlag = -1;
    public boolean isDefaultSelection;
    public boolean isLight;
    public int leftType;
    public int rightType;

    public StockItemData() {
    }

    public StockItemData(int colorId) {
        this.colorId = colorId;
    }

    public StockItemData(String stockItem, int colorId) {
        this.stockItem = stockItem;
        this.colorId = colorId;
    }
}
