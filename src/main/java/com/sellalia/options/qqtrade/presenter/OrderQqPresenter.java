/*
 * Presents the option order screen. Account labels and funds load through OrderMoneyModel. Quote
 * requests go over the app's market-data connection, and orders and maximum-quantity queries over
 * its trade connection. Each outgoing call fetches the QlMobileApp singleton at call time and does
 * nothing when the app or the needed connection is null, so calls made before the connections
 * exist are dropped without notice. Replies arrive through handleResponse: type 0 carries quote
 * data, with group 101 setting the isMasterStock flag, and type 1 carries MDBF records or message
 * strings, with group 102 used for errors.
 */
package com.sellalia.options.qqtrade.presenter;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BasePresenter;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.options.qqtrade.model.OrderMoneyModel;
import com.sellalia.options.qqtrade.view.IOrderQqView;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.L;

import java.util.List;

public class OrderQqPresenter extends BasePresenter {

    private static final String logTag = OrderQqPresenter.class.getSimpleName();

    private IOrderQqView view;
    private OrderMoneyModel model;

    public OrderQqPresenter(IOrderQqView view) {
        this.view = view;
        model = new OrderMoneyModel();
    }

    /**
     * showAccountTypes is fed from two places: the label callback here and the 217 replies handled
     * in handleResponse.
     */
    public void loadMoneyInfo() {
        model.loadConfigLabels(new OrderMoneyModel.ICallback() {
            @Override
            public void onLabelsLoaded(List<String> labels) {
                view.showAccountTypes(labels);
            }
        });
        model.queryAccountFunds();
    }

    /**
     * Passes getPosition and marketId unchanged to HqNetProcess.requestStockPage. Nothing is sent
     * if the app instance or its mHqNet is null.
     */
    public void sendHqRequest(int getPosition, String marketId) {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app != null) {
            IOptHqNetty hqNet = app.mHqNet;
            if (hqNet != null) {
                HqNetProcess.requestStockPage(hqNet, getPosition, marketId);
            }
        }
    }

    /**
     * Requests quotes for a single code with SM_Define.EXTENDED_TYPES. Like sendHqRequest, it does
     * nothing without an app instance and a market connection.
     */
    public void sendHqRequestByCode(String code) {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app != null) {
            IOptHqNetty hqNet = app.mHqNet;
            if (hqNet != null) {
                HqNetProcess.requestCodeMarket(hqNet, code, SM_Define.EXTENDED_TYPES);
            }
        }
    }

    /**
     * Nothing is sent while the app instance or qqAccountInfo.mBasicInfo is missing, because ZJZH
     * is read from them.
     */
    public void sendTradeOrder(int type, String stockCode, String price) {
        QlMobileApp app = QlMobileApp.getInstance();

        if (app != null && app.qqAccountInfo != null && app.qqAccountInfo.mBasicInfo != null) {
            String userZjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            TradeQqNet tradeQqNet = app.mTradeqqNet;
            // A null trade connection also drops the order without notice.
            if (tradeQqNet != null) {
                tradeQqNet.sendRequest252(userZjzh, type, stockCode, price);
            }
        }
    }

    /**
     * 最大可开权利仓/义务仓
     */
    public void queryMaxAmount(boolean isCall) {
        QlMobileApp app = QlMobileApp.getInstance();
        QuMaxAmount quMaxAmount = view.getMaxAmount(isCall);

        // The view builds the query object; a null result ends the call before anything is logged
        // or sent.
        if (quMaxAmount == null) {
            return;
        }

        L.d(logTag, "最大可开权利仓/义务仓--->" + quMaxAmount.toString());
        if (app != null) {
            TradeQqNet tradeQqNet = app.mTradeqqNet;
            if (tradeQqNet != null) {
                tradeQqNet.sendMaxAmountQuery(quMaxAmount);
            }
        }
    }

    /**
     * The order bean is forwarded as is, with no checks in this presenter beyond the null guards.
     */
    public void submitOrder(OrderBean orderInfo) {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app != null) {
            TradeQqNet tradeQqNet = app.mTradeqqNet;
            if (tradeQqNet != null) {
                tradeQqNet.submitOrder(orderInfo);
            }
        }
    }

    @Override
    public void handleResponse(int type, int group, int eventId, Object o) {
        // Only groups 100 and 101 are handled for type 0; any other group is ignored.
        if (type == 0) {
            switch (group) {
                case 100:
                    if (eventId == 10) {
                        if (o instanceof StockInfo) {
                            StockInfo stockInfo = (StockInfo) o;
                            view.updateStockInfo(false, stockInfo);
                        }
                    } else if (eventId == 11) {
                        if (o instanceof StockListData) {
                            StockListData data = (StockListData) o;
                            view.showStockList(data.mStockInfos);
                        }
                    }
                    break;
                case 101:
                    if (eventId == 10) {
                        if (o instanceof StockInfo) {
                            StockInfo stockInfo = (StockInfo) o;
                            view.updateStockInfo(true, stockInfo);
                        }
                    }
                    break;
            }
        } else if (type == 1) {
            switch (group) {
                case 100:
                    if (eventId == 217) {
                        if (o instanceof MDBF) {
                            MDBF recordList = (MDBF) o;
                            // The model turns the records of a 217 reply into label strings, which
                            // replace the account types shown.
                            List<String> lables = model.formatRecordValues(recordList);
                            view.showAccountTypes(lables);
                        }
                    } else if (eventId == 213) {
                        if (o instanceof String) {
                            view.showMessage((String) o);
                        }
                    } else if (eventId == 252) {
                        if (o instanceof MDBF) {
                            MDBF orderResultData = (MDBF) o;
                            view.showOrderResult(orderResultData);
                        }
                    } else if (eventId == 212) {
                        if (o instanceof MDBF) {
                            MDBF priceData = (MDBF) o;
                            // Field 27 of the record is shown as the current price with no
                            // formatting.
                            String nowPrice = priceData.getString(27);
                            view.showPrice(nowPrice);
                        }
                    }
                    break;
                case 102:
                    // Only 213 string errors in group 102 reach the view; other group 102 replies
                    // are ignored.
                    if (eventId == 213 && o instanceof String) {
                        String errMsg = (String) o;
                        view.showError(errMsg);
                    }
                    break;

            }
        }
    }

    @Override
    public void handleResponseDetail(int type, int result, int arg1, int arg2, Object obj) {

    }
}
