/*
 * Two-leg view contract: getters expose both stocks, their prices, the hand count and a type code,
 * and updateResult receives a PolicyDoubleResult.
 */
package com.brisavex.policy.view;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.sellalia.common.bean.StockInfo;

public interface IPolicyDoubleView {
    void updateResult(PolicyDoubleResult result);
    int getHandNum();
    int getLeftPrice();
    StockInfo getLeftStock();
    int getRightPrice();
    StockInfo getRightStock();
    int getType();
}
