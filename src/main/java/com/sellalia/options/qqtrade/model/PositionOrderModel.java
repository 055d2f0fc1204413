/*
 * Builds an order from a held position and submits it over the trade connection. Each of the two
 * methods clears the connection's handler first, copies account and contract fields, and takes the
 * quantity from kysl. placeOrder fixes kpcFlag at 2, while placeOrderWithKpc takes it from the
 * caller. Both map position type 0 to mmlb 2 and any other type to mmlb 1.
 */
package com.sellalia.options.qqtrade.model;


import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;

public class PositionOrderModel {

    public void placeOrder(PositionInfo info, String price) {
        QlMobileApp app = QlMobileApp.getInstance();
        // Without a connection nothing is sent and the handler is left as it was.
        if (app == null || app.mTradeqqNet == null) return;

        //移除当前事件接收器
        app.mTradeqqNet.setHandler(null);
        OrderBean orderBean = new OrderBean();
        orderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        orderBean.gdzh = info.gdzh;
        orderBean.hydm = info.hydm;
        orderBean.market = info.tradeMarket;
        orderBean.kpcFlag = 2;//开平仓标志
        orderBean.mmlb = info.type != 0 ? 1 : 2;//买卖类别
        orderBean.wtPrice = price;
        orderBean.jglb = 1;//价格类别
        // A value with a dot is truncated toward zero, so "10.00" gives 10; non-numeric text
        // throws NumberFormatException out to the caller.
        if (info.kysl.contains(".")) {//可用数量转int
            orderBean.wtNum = (int) Float.parseFloat(info.kysl);
        } else {
            orderBean.wtNum = Integer.parseInt(info.kysl);
        }

        if (app == null || app.mTradeqqNet == null) return;
        app.mTradeqqNet.submitOrder(orderBean);
    }

    public void placeOrderWithKpc(PositionInfo info, String price, int kpc) {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app == null || app.mTradeqqNet == null) return;
        //移除当前事件接收器
        app.mTradeqqNet.setHandler(null);
        OrderBean orderBean = new OrderBean();
        orderBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        orderBean.gdzh = info.gdzh;
        orderBean.hydm = info.hydm;
        orderBean.market = info.tradeMarket;
        orderBean.kpcFlag = kpc;//开平仓标志
        // Same type-to-mmlb mapping as placeOrder, with the condition written the other way round.
        orderBean.mmlb = info.type == 0 ? 2 : 1;//买卖类别
        orderBean.wtPrice = price;
        orderBean.jglb = 1;//价格类别
        if (info.kysl.contains(".")) {//可用数量转int
            orderBean.wtNum = (int) Float.parseFloat(info.kysl);
        } else {
            orderBean.wtNum = Integer.parseInt(info.kysl);
        }

        if (app == null || app.mTradeqqNet == null) return;
        app.mTradeqqNet.submitOrder(orderBean);
    }
}
