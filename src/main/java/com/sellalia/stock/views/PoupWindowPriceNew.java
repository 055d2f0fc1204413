package com.sellalia.stock.views;

public class PoupWindowPriceNew {

    /**
     * Declares no methods, so implementing it adds no callback contract.
     */
    public interface PriceTypeClickLisener {}
}
