/*
 * Single-stock view contract with a type code, exposing stock, price and hand count and receiving
 * a PolicyResult.
 */
package com.brisavex.policy.view;

import com.brisavex.policy.Presenter.PolicyResult;
import com.sellalia.common.bean.StockInfo;

public interface IPolicyView {
    void updateResult(PolicyResult result);
    int getHandNum();
    int getPrice();
    StockInfo getStock();
    int getType();
}
