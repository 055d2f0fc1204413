/*
 * Runs the positions screen. queryPositions sends a position query over the trade connection, and
 * a 218 reply is parsed by PositionModel into stocks. Those stocks are then subscribed for quotes
 * over the market-data connection. Quote replies, type 0 event 36, merge prices into the model's
 * positions for display; groups -100, 102 and 106 show the positions already held without new
 * prices. The order methods read the selected position and a code string from the view and place
 * orders through PositionOrderModel. Event 213 replies show a success or error message and end the
 * refresh.
 */
package com.sellalia.options.qqtrade.presenter;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BasePresenter;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.options.qqtrade.model.PositionModel;
import com.sellalia.options.qqtrade.model.PositionOrderModel;
import com.sellalia.options.qqtrade.view.IPositionView;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class PositionPresenter extends BasePresenter {

    private static final String logTag = PositionPresenter.class.getSimpleName();

    private IPositionView view;
    private PositionModel positionModel;
    private PositionOrderModel positionOrderModel;

    public PositionPresenter(IPositionView view) {
        this.view = view;
        positionModel = new PositionModel();
        positionOrderModel = new PositionOrderModel();
    }

    @Override
    public void handleResponse(int type, int group, int eventId, Object o) {
        if (type == 1) {
            if (group == 100) {
                // Both this success branch and the group 102 error branch call finishRefresh, so
                // the view's refresh ends on either outcome.
                if (eventId == 213) {
                    view.showSuccess((String) o);
                    view.finishRefresh();
                } else if (eventId == 218) {
                    if (o instanceof MDBF) {
                        MDBF data = (MDBF) o;
                        // The stocks parsed from the 218 record are subscribed for quotes at once,
                        // so their prices arrive later as event 36.
                        List<StockInfo> stockInfos = positionModel.loadPositions(data);
                        subscribePositionQuotes(stockInfos);
                    }
                }
            } else if (group == 102) {
                if (eventId == 213) {
                    String msg = (String) o;
                    view.showError(msg);
                    view.finishRefresh();
                }
            }
        } else if (type == 0) {
            if (group == 100) {
                if (eventId == 36) {
                    view.hideLoading();
                    List<StockInfo> stockInfos = (List<StockInfo>) o;
                    // hideLoading pairs with the showLoading call in queryPositions.
                    List<PositionInfo> positions = positionModel.updatePrices(stockInfos);
                    view.showPositions(positions);
                }
            } else if (group == -100 || group == 102 || group == 106) {
                // These groups still hide the loading indicator and show the stored positions,
                // without new prices.
                if (eventId == 36) {
                    view.hideLoading();
                    List<PositionInfo> positions = positionModel.getPositions();
                    view.showPositions(positions);
                }
            }
        }
    }

    /**
     * resetInputs runs before the selection and code are read, and the last argument is 2.
     * submitCloseOrder skips the reset and passes 1.
     */
    public void submitExerciseOrder() {
        view.resetInputs();
        PositionInfo selectedPosition = view.getSelectedPosition();
        String hybjExerciseDate = view.getStockCode();
        positionOrderModel.placeOrderWithKpc(selectedPosition, hybjExerciseDate, 2);
    }

    /**
     * Does not reset the inputs first, and passes 1 as the last argument to placeOrderWithKpc.
     */
    public void submitCloseOrder() {
        PositionInfo selectedPosition = view.getSelectedPosition();
        String exerciseSettlementDate = view.getStockCode();

        positionOrderModel.placeOrderWithKpc(selectedPosition, exerciseSettlementDate, 1);
    }

    /**
     * Uses placeOrder without the numeric argument, passing the view's code string as entrustProp.
     */
    public void submitOrder() {
        view.resetInputs();
        PositionInfo selectedPosition = view.getSelectedPosition();
        String entrustProp = view.getStockCode();

        positionOrderModel.placeOrder(selectedPosition, entrustProp);
    }

    /**
     * Precondition: qqAccountInfo.mBasicInfo must already be set. Account and password are copied
     * from it after the app and account info null checks.
     */
    public void queryPositions() {
        L.i(logTag, "[146,218] 个股持仓查询");
        view.showLoading();

        QlMobileApp app = QlMobileApp.getInstance();
        //查询个股持仓
        if (app != null && app.qqAccountInfo != null && app.qqAccountInfo.mBasicInfo != null) {
            // A new TradePosition is built on each call, with account and password copied from the
            // basic info.
            TradePosition tradePosition = new TradePosition();
            AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
            tradePosition.zjzh = basicInfo.ZJZH;
            tradePosition.tradePwd = basicInfo.PassWord;
            TradeQqNet tradeQqNet = app.mTradeqqNet;
            if (tradeQqNet != null) {
                tradeQqNet.sendTradePosition218(tradePosition);
            }
        }
    }

    /**
     * Column titles come from loadColumnConfig and the matching field ids from getColumnKeys,
     * called in that order.
     */
    public void refreshPositionView() {
        List<String> columnNames = positionModel.loadColumnConfig();
        view.showTitles(columnNames);

        List<Integer> columnKeys = positionModel.getColumnKeys();
        view.setFieldIds(columnKeys);
    }

    /**
     * 行情订阅
     */
    private void subscribePositionQuotes(List<StockInfo> stockList) {
        QlMobileApp app = QlMobileApp.getInstance();
        // Five field ids are requested for each subscribed stock. The list is built before the
        // null checks and is discarded when no market connection exists.
        List<Integer> fieldList = new ArrayList<Integer>();
        fieldList.add(19);
        fieldList.add(5);
        fieldList.add(72);
        fieldList.add(73);
        fieldList.add(163);
        if (app != null) {
            IOptHqNetty hqNet = app.mHqNet;
            if (hqNet != null) {
                HqNetProcess.requestStockList(hqNet, stockList, fieldList);
            }
        }
    }

    @Override
    public void handleResponseDetail(int type, int result, int arg1, int arg2, Object obj) {
    }
}
