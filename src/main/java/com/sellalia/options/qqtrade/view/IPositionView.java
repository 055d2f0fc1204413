/*
 * Contract PositionPresenter drives for the positions table. It adds messages, column setup, the
 * selection and code input, and refresh control to IBaseView's loading methods.
 */
package com.sellalia.options.qqtrade.view;

import com.sellalia.common.bean.PositionInfo;

import java.util.List;

public interface IPositionView extends IBaseView {

    void showError(String errorMsg);

    void showTitles(List<String> titles);

    PositionInfo getSelectedPosition();

    /**
     * Its value is passed as the order string by all three order methods of PositionPresenter.
     */
    String getStockCode();

    void showSuccess(String successMsg);

    void resetInputs();

    void showPositions(List<PositionInfo> positions);

    void finishRefresh();

    void setFieldIds(List<Integer> columnKeys);
}
