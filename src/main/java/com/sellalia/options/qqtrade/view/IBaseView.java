/*
 * Shared loading-indicator contract, extended by IPositionView.
 */
package com.sellalia.options.qqtrade.view;

public interface IBaseView {
    void showLoading();
    void hideLoading();
}
