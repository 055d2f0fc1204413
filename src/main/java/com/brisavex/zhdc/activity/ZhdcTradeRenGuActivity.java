/*
 * Runs a one-sided buy screen: an item list on the left, a table on the right whose header and
 * content strips scroll together, and a buy panel. initView finds the views and sets the adapters,
 * and initListener routes the buttons to the shared itemClickListener. refreshAdapters reloads the
 * lists from base-class state. click uses the view id to handle row choice, price steps, the price
 * popup and the order button.
 */
package com.brisavex.zhdc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.zhdc.adapter.ZhdcAdapter;
import com.brisavex.zhdc.layout.ZhdcListView;
import com.brisavex.zhdc.layout.ZhdcMLinkageHScrollView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class ZhdcTradeRenGuActivity extends BaseZhdcActivity {

    // 按钮：买入+-
    private TextView plusButton, reduceButton;
    private ZhdcListView leftContentList;
    private ZhdcMLinkageHScrollView rightLabelScroll;
    private ZhdcMLinkageHScrollView rightContentScroll;
    private ZhdcListView rightContentList;

    @Override
    public void initSubViews() {
        // Only the right table has a header strip here, built from fieldList.
        rightLabelScroll.setRenGurightLabelBar(fieldList);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_trade_rengu_activity);
    }

    @Override
    protected void initView() {
        super.initView();
        // listAdapter is created before the left list is given it below, and it shares
        // itemClickListener with the buttons wired in initListener.
        listAdapter = new ZhdcAdapter(this, 2, itemClickListener);
        rightLabelScroll = (ZhdcMLinkageHScrollView) findViewById(R.id.hsv_right_label);
        rightContentScroll = (ZhdcMLinkageHScrollView) findViewById(R.id.hsv_right_content);
        // Header and content are paired directly, with no mirrored offset, since there is only one
        // table.
        rightLabelScroll.setHorizontalScrollView(rightContentScroll);
        rightContentScroll.setHorizontalScrollView(rightLabelScroll);
        leftContentList = (ZhdcListView) findViewById(R.id.lv_left_content);
        rightContentList = (ZhdcListView) findViewById(R.id.lv_right_content);
        /** 买入 **/
        tvExtraOne = (TextView) findViewById(R.id.tv_hyName);
        plusButton = (TextView) findViewById(R.id.tv_plus);
        buyPriceView = (TextView) findViewById(R.id.tv_buy_price);
        reduceButton = (TextView) findViewById(R.id.tv_reduce);
        buyQuantityView = (TextView) findViewById(R.id.tv_zhangshu);

        llytBuyPanel = (LinearLayout) findViewById(R.id.llyt_buy);
        // The item list sits on the left, and the right table uses sellAdapter, which
        // refreshAdapters fills with buyStockList and buyRows.
        leftContentList.setAdapter(listAdapter);
        rightContentList.setAdapter(sellAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        reduceButton.setOnClickListener(itemClickListener);
        plusButton.setOnClickListener(itemClickListener);
        buyPriceView.setOnClickListener(itemClickListener);
        findViewById(R.id.btn_click_order).setOnClickListener(itemClickListener);
    }

    @Override
    public void refreshAdapters() {
        sellAdapter.setRows(buyStockList, buyRows);
        listAdapter.setItems(stockItemList);
        // -1 means nothing is picked; any other value must still index buyStockList, or get throws
        // IndexOutOfBoundsException.
        if (selectedPosition != -1) {
            ArrayList<StockInfo> tempBuyList = new ArrayList<>();
            tempBuyList.addAll(buyStockList);
            setPriceAndName(buyPriceLabel, tempBuyList.get(selectedPosition), buyPriceView, tvExtraOne);
        }
        scrollToLightItem(leftContentList, stockItemList);
    }

    @Override
    public void click(View v) {
        int id = v.getId();
        if (id == R.id.cb_click_sell || id == R.id.cb_rg_click_buy) {
            // 选择一行进行交易
            selectedPosition = (int) v.getTag();
            listAdapter.selectItem(selectedPosition);
            setPriceAndName(buyPriceLabel, (StockInfo) sellAdapter.getItem(selectedPosition), buyPriceView, tvExtraOne);
            // 刷新对冲张数
            refreshHedgeQuantity();
        } else if (id == R.id.tv_reduce) {
            // Lowers the buy price by 0.0001 through BigDecimal with a floor of 0.0000, e.g.
            // 0.0001 becomes 0.0000. Text that StringUtils.isNumeric rejects is left alone, and
            // errors are only logged.
            try {
                boolean isNum = StringUtils.isNumeric(buyPriceView.getText().toString().trim());
                if (isNum) {
                    String strPrice = buyPriceView.getText().toString().trim();
                    BigDecimal priceValue = new BigDecimal(strPrice);
                    priceValue = priceValue.subtract(BigDecimal.valueOf(0.0001));
                    double price = priceValue.doubleValue();
                    if (price > 0) {
                        buyPriceView.setText(String.format(Locale.US, "%.4f", price));
                    } else {
                        buyPriceView.setText("0.0000");
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else if (id == R.id.tv_plus) {
            // Raises the buy price by 0.0001 with no upper limit, e.g. 2.5000 becomes 2.5001.
            try {
                boolean isNum = StringUtils.isNumeric(buyPriceView.getText().toString().trim());
                if (isNum) {
                    String strPrice = buyPriceView.getText().toString().trim();
                    BigDecimal priceValue = new BigDecimal(strPrice);
                    priceValue = priceValue.add(BigDecimal.valueOf(0.0001));
                    double price = priceValue.doubleValue();
                    buyPriceView.setText(String.format(Locale.US, "%.4f", price));
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else if (id == R.id.tv_buy_price) {
            // The popup opens only once a row has been picked, using that row's buyStockList
            // entry.
            if (selectedPosition != -1) {
                showPricePopup(buyStockList.get(selectedPosition), buyPriceView, llytBuyPanel, buyPriceLabel);
            }
        } else if (id == R.id.btn_click_order) {
            // The order button hands off to the inherited showOrderConfirm.
            showOrderConfirm();
        }
    }
}
