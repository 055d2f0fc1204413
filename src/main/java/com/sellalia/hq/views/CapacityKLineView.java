/*
 * Stacks a KLineView that fills the frame with a semi-transparent info panel above it. KLineView
 * reports touch moves through its move listener. The listener stores whether to show the panel,
 * the touched bar's KLineInfo, the touch point and a vertical offset, then calls refreshPopup to
 * rebuild the panel rows and move the panel. setStockInfo supplies the precision, divisor and
 * index-market flag that refreshPopup reads, so it should run before touches arrive. The panel is
 * placed on the half of the view away from the finger.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含弹出框和K线图界面
 */
public final class CapacityKLineView extends FrameLayout {

    /**
     * One row of the panel: a label and the colored text shown beside it.
     */
    private static class PopItem {
        public String        title;
        public StockItemData data;

        public PopItem (String title,StockItemData data) {
            this.title = title;
            this.data = data;
        }
    }

    /**
     * Last touch point reported by KLineView; refreshPopup uses touchX to pick the panel's side.
     */
    private       float             touchX, touchY;
    private       Context           context;
    /**
     * Also copied into the app-wide QlMobileApp.isShow on every move callback.
     */
    public        boolean           showPopup;
    /**
     * Vertical offset from the last move event, applied as the panel's top margin.
     */
    private       float             popupOffsetY;
    private       KLineInfo         kLineInfo;
    private       KLineView         kLineView;
    private       StockInfo         stockInfo;
    private       boolean           isIndexMarket;
    /**
     * Open interest is divided by this value; it starts at 1 and setStockInfo replaces it with the
     * stock's VOLUNIT.
     */
    public        int               volumeDivisor  = 1;  //成交量除数
    /**
     * Passed to STD as both precision arguments; it stays 0 until setStockInfo copies priceTimes
     * into it.
     */
    public        int               pricePrecision;
    private       LinearLayout      popupLayout;
    private       QuickAdapter<PopItem> popupAdapter;
    private       FrameLayout.LayoutParams          popupParams;
    /**
     * Reused row list that each refreshPopup clears and refills, then hands to the adapter.
     */
    private final List<PopItem> popItems       = new ArrayList<>();


    public CapacityKLineView (Context context) {
        super(context);
        init(context);
    }

    public CapacityKLineView (Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CapacityKLineView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the panel as a fixed-width vertical LinearLayout holding a disabled ListView, hidden
     * until a touch shows it. init adds it after kLineView, so it draws on top of the chart.
     */
    private void initPopup() {
        popupLayout = new LinearLayout(context);
        popupLayout.removeAllViews();
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        int popW = (int)context.getResources().getDimension(R.dimen.kline_popupinfo_width);

        popupParams = new FrameLayout.LayoutParams(popW,LayoutParams.WRAP_CONTENT);
        popupLayout.setLayoutParams(popupParams);

        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setEnabled(false);
        int resId = R.layout.ql_view_trend_popup;
        // Landscape screens use a different row layout.
        if (context instanceof LandscapeActivity) {
            resId = R.layout.ql_view_trend_popup1;
        }
        popupAdapter = new QuickAdapter<PopItem>(context, resId) {
            @Override
            protected void convert(BaseAdapterHelper novateAdapterHelper, PopItem item) {
                novateAdapterHelper.setText(R.id.tv_key, item.title);
                TextView view = (TextView) novateAdapterHelper.getView(R.id.tv_value);
                view.setText(item.data.stockItem);
                view.setTextColor(item.data.colorId);
            }
        };

        listView.setAdapter(popupAdapter);
        popupLayout.addView(listView);
        popupLayout.setBackgroundColor(Color.BLACK);
        // Alpha 180 out of 255 leaves the black background partly see-through, so the chart shows
        // beneath it.
        popupLayout.getBackground().setAlpha(180);
        popupLayout.setVisibility(GONE);
        addView(popupLayout);
    }

    /**
     * Markets 1, 2 and 43 count as index markets; for these, refreshPopup shows amount instead of
     * change and open interest.
     */
    private void setMarket(int market) {
        isIndexMarket = (market == 1
                || market == 2
                || market == 43
        );
    }

    /**
     * Public, but every constructor already runs it; calling it again would add a second chart and
     * a second panel.
     */
    public void init(Context context) {
        this.context = context;
        FrameLayout.LayoutParams kLineViewParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        kLineView = new KLineView(context);
        kLineView.setTag("KLineView");
        addView(kLineView, kLineViewParam);
        initPopup();
        // Each move event from the chart overwrites the stored bar and touch state and redraws the
        // panel at once.
        kLineView.setOnMoveListener((isShow, kLineInfo, touchX, touchY, moveY) -> {
            showPopup = isShow;
            QlMobileApp.isShow = isShow;
            this.kLineInfo = kLineInfo;
            this.touchX = touchX;
            this.touchY = touchY;
            this.popupOffsetY = moveY;
            refreshPopup();
        });
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    /**
     * A null stock only clears the field; precision, divisor and market flag keep their previous
     * values. VOLUNIT must be non-null, because shortValue is called on it.
     */
    public void setStockInfo(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
        if (this.stockInfo != null) {
            setPriceParams(this.stockInfo.priceTimes,this.stockInfo.VOLUNIT.shortValue());
            setMarket(this.stockInfo.market);
        }
    }

    /**
     * Sets KLineView's drawType directly; no redraw is requested here.
     */
    public void setType(int type) {
        kLineView.drawType = type;
    }

    public void refreshPopup() {
        // Nothing is shown until the first move event supplies a bar.
        if (this.kLineInfo == null) {
            return;
        }
        L.e("isShow==" + showPopup);
        popupLayout.setVisibility(showPopup ? View.VISIBLE : View.GONE);
        popupParams.setMargins(0, (int) popupOffsetY, 0, 0);
        // The panel docks on the opposite half. For example, with width 1000 a touch at x=700 is
        // past 500, so the panel goes left.
        if (touchX > getWidth() / 2f) {
            popupParams.gravity = Gravity.LEFT;
        } else {
            popupParams.gravity = Gravity.RIGHT;
        }
        popupLayout.setLayoutParams(popupParams);
        popItems.clear();
        StockItemData sko_date = new StockItemData(DateUtils.convert2KLineTime(kLineInfo.time), Color.WHITE);
        // The reference price is the bar's own open when isFirstKLine is set; otherwise it is the
        // yesterday value. The same choice feeds the change and every price row.
        StockItemData sko_zf = STD.getStockItemByOpenClose(context, kLineInfo.close, kLineInfo.isFirstKLine ? kLineInfo.open : kLineInfo.yesterday);
        StockItemData sko_zdf = STD.getStockItemByZD(context, kLineInfo.close, kLineInfo.isFirstKLine ? kLineInfo.open : kLineInfo.yesterday, pricePrecision, pricePrecision);
        StockItemData sko_kp = STD.getStockItemByPriceForDialog(context, kLineInfo.open, kLineInfo.isFirstKLine ? kLineInfo.open : kLineInfo.yesterday, pricePrecision, pricePrecision);
        StockItemData sko_sp = STD.getStockItemByPriceForDialog(context, kLineInfo.close, kLineInfo.isFirstKLine ? kLineInfo.open : kLineInfo.yesterday, pricePrecision, pricePrecision);
        StockItemData sko_max = STD.getStockItemByPriceForDialog(context, kLineInfo.high, kLineInfo.isFirstKLine ? kLineInfo.open : kLineInfo.yesterday, pricePrecision, pricePrecision);
        StockItemData sko_min = STD.getStockItemByPriceForDialog(context, kLineInfo.low, kLineInfo.isFirstKLine ? kLineInfo.open : kLineInfo.yesterday, pricePrecision, pricePrecision);
        // Volume and amount are shown as given; only open interest is divided by volumeDivisor.
        StockItemData sko_cjl = new StockItemData(CommonUtils.limitStringWidth(kLineInfo.volume_s, 1), Color.YELLOW);
        StockItemData sko_cje = new StockItemData(CommonUtils.limitStringWidth(kLineInfo.amount, 1), Color.WHITE);
        StockItemData sko_ccl = new StockItemData(CommonUtils.limitStringWidth(kLineInfo.ccl / volumeDivisor, 1), Color.YELLOW);

        // These five rows (date, open, high, low, close) appear for every market; the rows that
        // follow depend on isIndexMarket.
        popItems.add(new PopItem("日期", sko_date));
        popItems.add(new PopItem("开盘", sko_kp));
        popItems.add(new PopItem("最高", sko_max));
        popItems.add(new PopItem("最低", sko_min));
        popItems.add(new PopItem("收盘", sko_sp));

        // Non-index markets get change, percent, volume and open interest; index markets get
        // percent, volume and amount.
        if (!isIndexMarket) {
            popItems.add(new PopItem("涨跌", sko_zdf));
            popItems.add(new PopItem("幅度", sko_zf));
            popItems.add(new PopItem("总量", sko_cjl));
            popItems.add(new PopItem("持仓", sko_ccl));
        } else {
            popItems.add(new PopItem("幅度", sko_zf));
            popItems.add(new PopItem("总量", sko_cjl));
            popItems.add(new PopItem("金额", sko_cje));
        }
        // The refilled list is given to the adapter, which is then told its data changed so the
        // ListView redraws.
        popupAdapter.replaceData(popItems);
        popupAdapter.notifyDataSetChanged();
    }

    private void setPriceParams(int priceTimes,int volunit) {
        this.pricePrecision = priceTimes;
        this.volumeDivisor = volunit;
    }
}
