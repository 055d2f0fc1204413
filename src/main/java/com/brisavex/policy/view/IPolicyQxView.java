/*
 * Single-stock view contract that also supplies a cost price string (cbj) and receives a
 * PolicyResult.
 */
package com.brisavex.policy.view;

import com.brisavex.policy.Presenter.PolicyResult;
import com.sellalia.common.bean.StockInfo;

public interface IPolicyQxView {
    void updateResult(PolicyResult result);
    String getCbj();
    int getHandNum();
    int getPrice();
    StockInfo getStock();
}
