/*
 * Runs a two-sided trade screen: a centre item list between two tables, each split into a header
 * strip and a content strip that scroll sideways together, with sell and buy order panels below.
 * initView finds the views and sets the adapters, and initListener routes the buttons to the
 * shared itemClickListener. refreshAdapters reloads all three lists from state held by the base
 * class. click uses the view id to handle row choice, price steps, price popups and the order
 * button. The left table starts scrolled to its far end and moves as a mirror image of the right
 * table through scrollOffset.
 */
package com.brisavex.zhdc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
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

public class ZhdcTradeKTActivity extends BaseZhdcActivity {

    // 按钮：卖出+-, 买入+-
    private TextView sellReduceButton,sellPlusButton,buyReduceButton,buyPlusButton;
    /**
     * Each side has a header scroll view and a content scroll view, and scrollListener with
     * syncScroll keeps all four moving together.
     */
    private ZhdcMLinkageHScrollView leftLabelScroll;
    private ZhdcMLinkageHScrollView leftContentScroll;
    private ZhdcMLinkageHScrollView rightLabelScroll;
    private ZhdcMLinkageHScrollView rightContentScroll;
    private ZhdcListView leftContentList;
    private ZhdcListView centreContentList;
    private ZhdcListView rightContentList;

    /**
     * Largest horizontal scroll position of the left header, measured once on its first layout,
     * and 0 until then; for example a 900 px child in a 600 px view gives 300.
     */
    private int scrollOffset;
    /**
     * A move of either left view drives the right pair, and a move of either right view drives the
     * left pair, always to syncScroll's mirrored position.
     */
    private ZhdcMLinkageHScrollView.OnScrollViewListener scrollListener = new ZhdcMLinkageHScrollView.OnScrollViewListener() {
        @Override
        public void onScrolled(HorizontalScrollView view, int x, int y) {
            if (view == leftLabelScroll) {
                syncScroll(rightLabelScroll, rightContentScroll, x, y);
            } else if (view == leftContentScroll) {
                syncScroll(rightLabelScroll, rightContentScroll, x, y);
            } else if (view == rightLabelScroll) {
                syncScroll(leftLabelScroll, leftContentScroll, x, y);
            } else if (view == rightContentScroll) {
                syncScroll(leftLabelScroll, leftContentScroll, x, y);
            }
        }
    };

    @Override
    public void initSubViews() {
        // Both header strips are built from the same fieldList held by the base class.
        leftLabelScroll.setRenGourightLabelBar(fieldList);
        rightLabelScroll.setRenGurightLabelBar(fieldList);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_trade_kt_activity);
    }

    @Override
    protected void initView() {
        super.initView();
        // listAdapter must exist before centreContentList.setAdapter at the end of this method,
        // and it shares itemClickListener with the buttons wired in initListener.
        listAdapter = new ZhdcAdapter(this, 3, itemClickListener);
        leftLabelScroll = (ZhdcMLinkageHScrollView) findViewById(R.id.hsv_left_label);
        leftContentScroll = (ZhdcMLinkageHScrollView) findViewById(R.id.hsv_left_content);
        leftContentList = (ZhdcListView) findViewById(R.id.lv_left_content);
        // Waits for a layout pass, when widths are known, and then starts the left header at its
        // far end.
        leftLabelScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                View child = leftLabelScroll.getChildAt(0);
                int width = leftLabelScroll.getMeasuredWidth();
                // With no child yet, the listener stays registered and tries again on the next
                // layout.
                if (child == null) return;
                scrollOffset = child.getMeasuredWidth() - width;
                leftLabelScroll.scrollTo(scrollOffset, 0);
                // Removed after one use so that later layouts do not snap the header back over the
                // user's own scrolling.
                leftLabelScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                L.i(TAG,"mScrollX=" + scrollOffset +  "measuredWidth=" + width + "measuredWidthChildAt(=" + child.getMeasuredWidth());
            }
        });
        leftContentScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The content strip moves only once the list has rows, so the listener stays
                // registered until then; it reuses scrollOffset from the header listener.
                int count = leftContentList.getChildCount();
                if (count > 0) {
                    leftContentScroll.scrollTo(scrollOffset, 0);
                    leftContentScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        centreContentList = (ZhdcListView) findViewById(R.id.lv_centre_content);
        rightLabelScroll = (ZhdcMLinkageHScrollView) findViewById(R.id.hsv_right_label);
        rightContentScroll = (ZhdcMLinkageHScrollView) findViewById(R.id.hsv_right_content);
        rightContentList = (ZhdcListView) findViewById(R.id.lv_right_content);
        // All four views share one listener, which tells them apart by identity.
        leftLabelScroll.setOnScrollViewListener(scrollListener);
        leftContentScroll.setOnScrollViewListener(scrollListener);
        rightLabelScroll.setOnScrollViewListener(scrollListener);
        rightContentScroll.setOnScrollViewListener(scrollListener);
        // On both sides the header is paired with its own content strip, in both directions.
        leftLabelScroll.setHorizontalScrollView(leftContentScroll);
        leftContentScroll.setHorizontalScrollView(leftLabelScroll);
        rightLabelScroll.setHorizontalScrollView(rightContentScroll);
        rightContentScroll.setHorizontalScrollView(rightLabelScroll);
        /** 卖出 **/
        tvExtraTwo = (TextView) findViewById(R.id.tv_sell_hyName);
        sellReduceButton = (TextView) findViewById(R.id.tv_sell_reduce);
        sellPriceView = (TextView) findViewById(R.id.tv_sell_price);
        sellPlusButton = (TextView) findViewById(R.id.tv_sell_plus);
        sellQuantityView = (TextView) findViewById(R.id.tv_sell_zhangshu);
        /** 买入 **/
        tvExtraOne = (TextView) findViewById(R.id.tv_buy_hyName);
        buyReduceButton = (TextView) findViewById(R.id.tv_buy_reduce);
        buyPriceView = (TextView) findViewById(R.id.tv_buy_price);
        buyPlusButton = (TextView) findViewById(R.id.tv_buy_plus);
        buyQuantityView = (TextView) findViewById(R.id.tv_buy_zhangshu);

        llytBuyPanel = (LinearLayout) findViewById(R.id.llyt_buy);
        llytSellPanel = (LinearLayout) findViewById(R.id.llyt_sell);
        // The left list gets buyAdapter and the right list gets sellAdapter, and refreshAdapters
        // fills buyAdapter with the sell-side data and sellAdapter with the buy-side data.
        centreContentList.setAdapter(listAdapter);
        leftContentList.setAdapter(buyAdapter);
        rightContentList.setAdapter(sellAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        sellReduceButton.setOnClickListener(itemClickListener);
        sellPlusButton.setOnClickListener(itemClickListener);
        buyReduceButton.setOnClickListener(itemClickListener);
        buyPlusButton.setOnClickListener(itemClickListener);
        sellPriceView.setOnClickListener(itemClickListener);
        buyPriceView.setOnClickListener(itemClickListener);
        findViewById(R.id.btn_click_order).setOnClickListener(itemClickListener);
    }

    @Override
    public void refreshAdapters() {
        // The lists cross over: buyAdapter gets sellStockList and sellRows, and sellAdapter gets
        // the buy lists. This matches click, which reads sell prices from buyAdapter and buy
        // prices from sellAdapter.
        buyAdapter.setRows(sellStockList, sellRows);
        sellAdapter.setRows(buyStockList, buyRows);
        listAdapter.setItems(stockItemList);
        // -1 means no row is picked; any other value must still be a valid index in both lists, or
        // get throws IndexOutOfBoundsException.
        if (selectedPosition != -1) {
            ArrayList<StockInfo> tempList = new ArrayList<>();
            ArrayList<StockInfo> tempBuyList = new ArrayList<>();
            tempList.addAll(sellStockList);
            tempBuyList.addAll(buyStockList);
            setPriceAndName(sellPriceLabel, tempList.get(selectedPosition), sellPriceView, tvExtraTwo);
            setPriceAndName(buyPriceLabel, tempBuyList.get(selectedPosition), buyPriceView, tvExtraOne);
        }
        // Runs after the adapters have their new data and scrolls the left content list with
        // stockItemList.
        scrollToLightItem(leftContentList, stockItemList);
    }

    @Override
    public void click(View v) {
        int id = v.getId();
        // Both row check boxes carry their row index as an Integer tag, and the cast unboxes it,
        // so a missing tag would throw.
        if (id == R.id.cb_click_sell || id == R.id.cb_rg_click_buy) {
            // 选择一行进行交易
            selectedPosition = (int) v.getTag();
            listAdapter.selectItem(selectedPosition);
            // The sell panel takes its entry from buyAdapter, which holds the sell-side rows.
            setPriceAndName(sellPriceLabel, (StockInfo) buyAdapter.getItem(selectedPosition), sellPriceView, tvExtraTwo);
            setPriceAndName(buyPriceLabel, (StockInfo) sellAdapter.getItem(selectedPosition), buyPriceView, tvExtraOne);
            // 刷新对冲张数
            refreshHedgeQuantity();
        } else if (id == R.id.tv_sell_reduce) {
            // Steps the sell price down by 0.0001 in BigDecimal so the step adds no binary
            // rounding error, e.g. 1.2345 becomes 1.2344. Text that StringUtils.isNumeric rejects
            // is left unchanged, and any parse failure is only logged.
            try {
                boolean isNum = StringUtils.isNumeric(sellPriceView.getText().toString().trim());
                if (isNum) {
                    String strPrice = sellPriceView.getText().toString().trim();
                    BigDecimal priceValue = new BigDecimal(strPrice);
                    priceValue = priceValue.subtract(BigDecimal.valueOf(0.0001));
                    double price = priceValue.doubleValue();
                    // Zero is the floor: 0.0001 minus 0.0001 gives 0, which is not above zero, so
                    // the text becomes 0.0000.
                    if (price > 0) {
                        sellPriceView.setText(String.format(Locale.US, "%.4f", price));
                    } else {
                        sellPriceView.setText("0.0000");
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else if (id == R.id.tv_sell_plus) {
            // The same step upward with no upper limit, e.g. 1.2345 becomes 1.2346.
            try {
                boolean isNum = StringUtils.isNumeric(sellPriceView.getText().toString().trim());
                if (isNum) {
                    String strPrice = sellPriceView.getText().toString().trim();
                    BigDecimal priceValue = new BigDecimal(strPrice);
                    priceValue = priceValue.add(BigDecimal.valueOf(0.0001));
                    double price = priceValue.doubleValue();
                    sellPriceView.setText(String.format(Locale.US, "%.4f", price));
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else if (id == R.id.tv_buy_reduce) {
            // Buy-side copy of the sell decrease, with the same zero floor.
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
        } else if (id == R.id.tv_buy_plus) {
            // Buy-side increase, also with no upper limit.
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
        } else if (id == R.id.tv_sell_price) {
            // The price popup needs a picked row; with none, a tap on the price does nothing.
            if (selectedPosition != -1) {
                showPricePopup(sellStockList.get(selectedPosition), sellPriceView, llytSellPanel, sellPriceLabel);
            }
        } else if (id == R.id.tv_buy_price) {
            if (selectedPosition != -1) {
                showPricePopup(buyStockList.get(selectedPosition), buyPriceView, llytBuyPanel, buyPriceLabel);
            }
        } else if (id == R.id.btn_click_order) {
            // The order button hands off to the inherited showOrderConfirm.
            showOrderConfirm();
        }
    }

    /**
     * 同步滑动
     */
    private void syncScroll(HorizontalScrollView srcView, HorizontalScrollView dstView, int x, int y) {
        // Called with the pair opposite the one that moved, so srcView is also a target. The
        // position mirrors x: with scrollOffset 300, a left scroll to 100 puts the right pair at
        // 200, and the starting left position of 300 puts it at 0. If the right pair's move
        // reports back here, 300 minus 200 gives 100 again, so the left pair is asked to stay
        // where it is.
        srcView.scrollTo(scrollOffset - x, y);
        dstView.scrollTo(scrollOffset - x, y);
    }
}
