package com.sellalia.stock.views;

/**
 * Declares no methods, so implementing it adds no callback contract.
 */
public interface PoupWindowPriceNew$PriceTypeClickLisener {}
