/*
 * Hosts an intraday trend chart with a selector button, icon buttons and a floating info panel
 * drawn over it, and positions all of them by hand in onLayout. The chart reports touch movement
 * through a listener. The layout stores the touch position and visibility, then refreshPopup
 * rebuilds the panel rows from the chart's current point. The rows use prevClose, priceTimes and
 * volUnit, which setRealStock caches and which stay at their defaults until it is called. Button
 * positions depend on the chart's leftPadding and on the static gridBottom and chartBottom values
 * of TrendGridChart, so the chart must be laid out first.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.TrendGridChart;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class TrendLayout extends FrameLayout {

    /**
     * Last value given to setRealStock, kept even when null; refreshPopup checks it before reading
     * VOLUNIT.
     */
    private StockInfo stockInfo;

    TrendView trendView;

    /* 浮动窗相关 */
    private boolean popupVisible = false;
    /**
     * Shared with popupLayout: refreshPopup writes its gravity and margins, and onLayout reads the
     * gravity to pick the side the panel sits on.
     */
    private FrameLayout.LayoutParams popupParams;

    /**
     * Pixel position of the last touch, truncated from the floats the chart listener delivers.
     */
    private int touchX, touchY;
    /**
     * Compared with touchX in refreshPopup to choose whether the panel goes to the left or the
     * right.
     */
    private float moveValue = 0F;
    /**
     * Cached by setRealStock and passed to every STD formatting call in refreshPopup; both stay 0
     * until then.
     */
    private int prevClose, priceTimes;
    private TrendInfo trendInfo;

    private final List<PopItem> mPopItems = new ArrayList<>();
    private QuickAdapter<PopItem> popupAdapter;
    private boolean isStock;
    /**
     * Divisor for the ccl value in the non-stock panel row; it starts at 1 so that row can be
     * built before setRealStock runs.
     */
    private int volUnit = 1;

    private Context context;
    private LinearLayout popupLayout;
    TextView indexButton;
    private TextView closeButton, openButton, addButton, subButton,
            toLandscapeButton, toPortraitButton;
    /**
     * Order matters: the array position is the selectedIndex handed to trendView.setAmountMode and
     * sent to the landscape screen as targetId.
     */
    private final String[] indexNames = new String[]{"成交量", "金额"};
    int selectedIndex = 0;
    /* 间距 */
    private int spaceLarge;
    private int spaceSmall;
    private int textSizePx;

    public TrendLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads a JSON string saved under "hyinfo" in app preferences; an empty or missing value
     * yields a default ZxStockInfo, so the landscape bundle then carries its default market and
     * zqdm.
     */
    private ZxStockInfo getCurStockInfo() {
        String stockInfo = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(stockInfo))
            return new ZxStockInfo();
        else
            return new Gson().fromJson(stockInfo, ZxStockInfo.class);
    }

    /**
     * Dims the whole root view while the index window is open; each way of leaving the window
     * (item click, cancel, dismiss) restores alpha 1.
     */
    final void setPageAlpha(boolean dim) {
        if (dim)
            getRootView().setAlpha(0.5f);
        else
            getRootView().setAlpha(1f);
    }

    /**
     * Children are added in this order: chart, index button, icon buttons, then the panel, so the
     * panel draws above the chart and the buttons.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public TrendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        context.getResources().getDimension(R.dimen.text_coordinate);
        spaceLarge = (int) context.getResources().getDimension(R.dimen.SPACE_23);
        spaceSmall = (int) context.getResources().getDimension(R.dimen.SPACE_10);
        textSizePx = (int) context.getResources().getDimension(R.dimen.magnify_shrink);

        // add trendView
        trendView = new TrendView(context);
        addView(trendView);
        // Each move event copies the chart's state into fields before calling refreshPopup, which
        // reads only those fields and trendView.currentInfo.
        trendView.setOnMoveListener((visible, trendInfo, moveValue, touchX, touchY) -> {
            this.popupVisible = visible;
            this.trendInfo = trendInfo;
            this.moveValue = moveValue;
            this.touchX = (int) touchX;
            this.touchY = (int) touchY;
            refreshPopup();
        });

        // add indexButton
        indexButton = new TextView(context);
        addView(indexButton);
        int btn_index_width = (int) context.getResources().getDimension(R.dimen.text_coordinate);

        Drawable drawr = context.getResources().getDrawable(R.mipmap.image_arrow_down_mini);
        drawr.setBounds(0, 0, DensityUtils.dip2px(context, 7), DensityUtils.dip2px(context, 4));
        // If btn_index_width is 10px, the width is (int)(45 + 0.5 + arrow width) and the height is
        // (int)(15.5) = 15; the +0.5 rounds before truncation.
        initTextView(indexButton, (int) ((btn_index_width * 4.5) + 0.5 + drawr.getMinimumWidth()),
                (int) ((btn_index_width * 1.5) + 0.5), indexNames[selectedIndex], btn_index_width, R.color.ql_text_main, R.drawable.btn_bg_selector);
        indexButton.setCompoundDrawables(null, null, drawr, null);
        indexButton.setPadding(5, 0, 10, 0);
        indexButton.setOnClickListener(view -> {
            // Picking an entry stores its position, shows its name on the button and switches the
            // chart's amount mode to match.
            TrendIndexWindow trendIndexDialog = TrendIndexWindow.getInstance(context, indexNames, new TrendIndexWindow.IOnClickListener() {
                @Override
                public void onItemClick(String indexName, int selectedIndex) {
                    TrendLayout.this.selectedIndex = selectedIndex;
                    indexButton.setText(indexName);
                    trendView.setAmountMode(selectedIndex);
                    setPageAlpha(false);
                }

                @Override
                public void onClickCancel() {
                    setPageAlpha(false);
                }
            });
            // The dismiss listener is attached after toggle, and the page is dimmed last, so the
            // dimming follows the window opening.
            trendIndexDialog.toggle(getRootView());
            trendIndexDialog.setOnDismissListener(() -> setPageAlpha(false));
            setPageAlpha(true);
        });

        // add closeButton
        closeButton = new TextView(context);
        addView(closeButton);

        openButton = new TextView(context);
        addView(openButton);

        addButton = new TextView(context);
        addView(addButton);

        subButton = new TextView(context);
        addView(subButton);

        toLandscapeButton = new TextView(context);
        addView(toLandscapeButton);

        toPortraitButton = new TextView(context);
        addView(toPortraitButton);

        // init popupLayout
        popupLayout = new LinearLayout(context);
        popupLayout.removeAllViews();
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        int popPupInfoWidth = (int) context.getResources().getDimension(R.dimen.popupinfo_width);
        popupParams = new FrameLayout.LayoutParams(popPupInfoWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupLayout.setLayoutParams(popupParams);
        ListView popupListView = new ListView(context);
        popupListView.setDividerHeight(0);
        // Disabled so the panel rows are not clickable; the panel only displays values.
        popupListView.setEnabled(false);
        // The row layout depends on whether the hosting context is the landscape activity.
        popupAdapter = new QuickAdapter<PopItem>(context, context instanceof LandscapeActivity ? R.layout.ql_view_trend_popup1 : R.layout.ql_view_trend_popup) {
            @Override
            protected void convert(BaseAdapterHelper helper, PopItem item) {
                helper.setText(R.id.tv_key, item.label);
                TextView tvValue = (TextView) helper.getView(R.id.tv_value);
                tvValue.setText(item.data.stockItem);
                tvValue.setTextColor(item.data.colorId);
            }
        };
        popupListView.setAdapter(popupAdapter);
        popupLayout.addView(popupListView);
        popupLayout.setBackgroundColor(Color.BLACK);
        // setBackgroundColor installs a drawable whose alpha is then set to 200 of 255, leaving
        // the black panel partly see-through.
        popupLayout.getBackground().setAlpha(200);
        // Hidden until a move event with visible set to true reaches refreshPopup.
        popupLayout.setVisibility(View.GONE);
        addView(popupLayout);

        drawr.setBounds(0, 0, DensityUtils.dip2px(context, 7), DensityUtils.dip2px(context, 4));
        initTextView(indexButton, (int) ((btn_index_width * 4.5) + 0.5 + drawr.getMinimumWidth()),
                (int) ((btn_index_width * 1.5) + 0.5), indexNames[selectedIndex], btn_index_width, R.color.ql_text_main, R.drawable.btn_bg_selector);
        indexButton.setCompoundDrawables(null, null, drawr, null);
        indexButton.setPadding(5, 0, 10, 0);

        // Each icon button is a spaceLarge square with the icon set as its background and no text.
        initTextView(closeButton, spaceLarge, spaceLarge, "", textSizePx, R.color.blue_text_selector, R.mipmap.image_view_close);
        initTextView(openButton, spaceLarge, spaceLarge, "", textSizePx, R.color.blue_text_selector, R.mipmap.image_view_open);
        initTextView(addButton, spaceLarge, spaceLarge, "", textSizePx, R.color.blue_text_selector, R.mipmap.image_view_add);
        initTextView(subButton, spaceLarge, spaceLarge, "", textSizePx, R.color.blue_text_selector, R.mipmap.image_view_sub);
        initTextView(toLandscapeButton, spaceLarge, spaceLarge, "", textSizePx, R.color.blue_text_selector, R.mipmap.image_view_allpage);
        initTextView(toPortraitButton, spaceLarge, spaceLarge, "", textSizePx, R.color.blue_text_selector, R.mipmap.image_view_allpage);

        // Opens the landscape screen for the stock saved in preferences, passing periodId -1 and
        // the current index position so it opens on the same index.
        toLandscapeButton.setOnClickListener(view -> {
            Intent intent = new Intent(context, LandscapeActivity.class);
            Bundle bundle = new Bundle();
            ZxStockInfo zxStockInfo = getCurStockInfo();
            bundle.putByte("market", zxStockInfo.market);
            bundle.putString("zqdm", zxStockInfo.zqdm);
            bundle.putInt("periodId", -1);
            bundle.putInt("targetId", selectedIndex);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        });
        toPortraitButton.setOnClickListener(view -> {
            if (context instanceof LandscapeActivity) {
                ((LandscapeActivity) context).exitLandscape();
            }
        });

        // All icon buttons start hidden; within this class only setHorizontalInvisible makes one
        // visible again.
        closeButton.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        subButton.setVisibility(View.GONE);
        toLandscapeButton.setVisibility(View.GONE);
        toPortraitButton.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places the children first; every child is then placed again below, so these
        // positions win.
        super.onLayout(changed, left, top, right, bottom);

        // trendView位于根目录
        int childWidth = trendView.getMeasuredWidth();
        int childHeight = trendView.getMeasuredHeight();

        // 相对于父节点的偏移量
        trendView.layout(0, 0, childWidth, childHeight);

        // layout popupLayout
        int childWidth2 = popupLayout.getMeasuredWidth();
        int childHeight2 = popupLayout.getMeasuredHeight();
        int L, T, R, B;

        // START puts the panel 10px from the left edge, otherwise 10px from the right: with a
        // width of 300px and a 120px panel, R = 290 and L = 170.
        if (popupParams.gravity == Gravity.START) {
            L = 10;
            R = L + childWidth2;
        } else {
            R = (right - left) - 10;
            L = R - childWidth2;
        }
        // The top stays 20px in this pass, whatever top margin refreshPopup set.
        T = 20;
        B = T + childHeight2;

        // 相对于父节点的偏移量
        popupLayout.layout(L, T, R, B);

        // layout indexButton
        childWidth = indexButton.getMeasuredWidth();
        childHeight = indexButton.getMeasuredHeight();
        L = (int) trendView.leftPadding;
        // The selector sits one button height below the chart's gridBottom, aligned with the
        // chart's left padding.
        T = (int) (TrendGridChart.gridBottom + childHeight);
        R = L + childWidth;
        B = T + childHeight;
        indexButton.layout(L, T, R, B);

        // layout openButton
        childWidth = openButton.getMeasuredWidth();
        childHeight = openButton.getMeasuredHeight();
        // Icon slots step right by spaceLarge + spaceSmall, one step above gridBottom. Open and
        // close share slot 1, add is in slot 2, sub in 3 and landscape in 4. With 23px and 10px
        // the step is 33px, so the slots start at leftPadding + 33, 66, 99 and 132.
        L = (int) trendView.leftPadding + spaceLarge + spaceSmall;
        T = (int) TrendGridChart.gridBottom - (spaceLarge + spaceSmall);
        R = L + childWidth;
        B = T + childHeight;
        openButton.layout(L, T, R, B);

        // layout closeButton
        childWidth = closeButton.getMeasuredWidth();
        childHeight = closeButton.getMeasuredHeight();
        L = (int) trendView.leftPadding + spaceLarge + spaceSmall;
        T = (int) TrendGridChart.gridBottom - (spaceLarge + spaceSmall);
        R = L + childWidth;
        B = T + childHeight;
        closeButton.layout(L, T, R, B);

        // layout addButton
        childWidth = addButton.getMeasuredWidth();
        childHeight = addButton.getMeasuredHeight();
        L = (int) trendView.leftPadding + (spaceLarge + spaceSmall) * 2;
        T = (int) TrendGridChart.gridBottom - (spaceLarge + spaceSmall);
        R = L + childWidth;
        B = T + childHeight;
        addButton.layout(L, T, R, B);

        // layout subButton
        childWidth = subButton.getMeasuredWidth();
        childHeight = subButton.getMeasuredHeight();
        L = (int) trendView.leftPadding + (spaceLarge + spaceSmall) * 3;
        T = (int) TrendGridChart.gridBottom - (spaceLarge + spaceSmall);
        R = L + childWidth;
        B = T + childHeight;
        subButton.layout(L, T, R, B);

        // layout toLandscapeButton
        childWidth = toLandscapeButton.getMeasuredWidth();
        childHeight = toLandscapeButton.getMeasuredHeight();
        L = (int) trendView.leftPadding + (spaceLarge + spaceSmall) * 4;
        T = (int) TrendGridChart.gridBottom - (spaceLarge + spaceSmall);
        R = L + childWidth;
        B = T + childHeight;
        toLandscapeButton.layout(L, T, R, B);

        // layout toPortraitButton
        childWidth = toPortraitButton.getMeasuredWidth();
        childHeight = toPortraitButton.getMeasuredHeight();
        // Anchored 1.5 × spaceLarge from the right edge and measured from chartBottom, not
        // gridBottom.
        L = (int) ((right - left) - spaceLarge * 1.5);
        T = (int) TrendGridChart.chartBottom - (spaceLarge + spaceSmall);
        R = L + childWidth;
        B = T + childHeight;
        toPortraitButton.layout(L, T, R, B);
    }

    /**
     * Hides the landscape button and shows the portrait one; both are null-checked.
     */
    public void setHorizontalInvisible() {
        if (toLandscapeButton != null)
            toLandscapeButton.setVisibility(INVISIBLE);
        if (toPortraitButton != null)
            toPortraitButton.setVisibility(VISIBLE);
    }

    /**
     * Picks the reference price: option markets use yesterday for option index types and ZRJSJ for
     * other types, and every other market uses yesterday. It then caches the precision and volume
     * unit for the panel before passing the stock to the chart.
     */
    public void setRealStock(StockInfo stockInfo) {
        this.stockInfo = stockInfo;

        if (trendView == null || stockInfo == null) {
            return;
        }
        isStock = HqUtil.isgp(stockInfo.market);
        if (HqUtil.isQq(stockInfo.market)) {//期权
            if (HqUtil.isQqZsType(stockInfo.zqlb)) {//期权指数
                this.prevClose = stockInfo.yesterday;
            } else {
                this.prevClose = stockInfo.ZRJSJ;
            }
        } else {
            this.prevClose = stockInfo.yesterday;
        }
        this.priceTimes = stockInfo.priceTimes;
        this.volUnit = stockInfo.VOLUNIT.shortValue();
        trendView.setRealStock(stockInfo);

        L.e("TrendLayout", "setRealStock  zqlb: " + (int) stockInfo.zqlb);
        L.e("TrendLayout", "setRealStock  market: " + (int) stockInfo.market);
    }

    /**
     * The market argument is only forwarded to the chart and logged; it is not stored.
     */
    public void setTrendData(TrendData trendData, int market) {
        if (trendView == null) {
            return;
        }
        trendView.setTrendData(trendData, market);
        L.e("TrendLayout", "setTrendData  market: " + market);
        if (stockInfo != null) {
            L.e("TrendLayout", "setTrendData  zqlb: " + (int) stockInfo.zqlb);
        }
    }

    public void refreshPopup() {
        // trendInfo is non-null only after the first move event, so no panel is built before the
        // user touches the chart.
        if (trendView == null || trendInfo == null) {
            return;
        }
        popupLayout.setVisibility(popupVisible ? VISIBLE : View.GONE);

        popupParams.setMargins(10, touchY, 10, 0);
        // When moveValue is greater than touchX the panel goes to the left side, otherwise to the
        // right.
        if (moveValue > touchX) {
            popupParams.gravity = Gravity.START;
        } else {
            popupParams.gravity = Gravity.END;
        }

        L.e("TrendLayout", "lp.width: " + popupParams.width + " , lp.height: " + popupParams.height);

        popupLayout.setLayoutParams(popupParams);

        popupLayout.setVisibility(popupVisible ? VISIBLE : View.GONE);

        // The rows are rebuilt on every call from trendView.currentInfo. Stocks get six rows;
        // other instruments get seven, with a change row and an open-interest row in place of the
        // amount row.
        mPopItems.clear();
        StockItemData popCJSJ = new StockItemData(trendView.currentInfo.hqTime, Color.WHITE);
        StockItemData popZX = STD.getStockItemByPriceForDialog(context, trendView.currentInfo.now,
                prevClose, priceTimes, priceTimes);
        // The average price passes 4 where the latest price passes priceTimes as the third
        // argument.
        StockItemData popJJ = STD.getStockItemByPriceForDialog(context, trendView.currentInfo.average,
                prevClose, 4, priceTimes);
        StockItemData popSL;
        if (stockInfo != null) {
            // Without a stock there is no VOLUNIT to format the volume with, so a dash placeholder
            // is shown.
            popSL = new StockItemData(CommonUtils.limitStringWidth(trendView.currentInfo.volume, stockInfo.VOLUNIT.shortValue()), Color.YELLOW);
        } else {
            popSL = new StockItemData("- - -", Color.YELLOW);
        }
        StockItemData popFD = STD.getStockItemByOpenClose(context, trendView.currentInfo.now, prevClose);
        StockItemData popZD = STD.getStockItemByZD(context, trendView.currentInfo.now, prevClose, priceTimes,
                priceTimes);
        mPopItems.add(new PopItem("时间", popCJSJ));
        mPopItems.add(new PopItem("最新", popZX));
        mPopItems.add(new PopItem("均价", popJJ));
        if (isStock) {
            StockItemData popJE = new StockItemData(CommonUtils.limitStringWidth(trendView.currentInfo.amount, 100), Color.YELLOW);
            mPopItems.add(new PopItem("幅度", popFD));
            mPopItems.add(new PopItem("总量", popSL));
            mPopItems.add(new PopItem("金额", popJE));
        } else {
            // ccl is divided by volUnit before it is limited in width.
            StockItemData popCCL = new StockItemData(CommonUtils.limitStringWidth((trendView.currentInfo.ccl / volUnit), 1), Color.YELLOW);
            mPopItems.add(new PopItem("涨跌", popZD));
            mPopItems.add(new PopItem("幅度", popFD));
            mPopItems.add(new PopItem("总量", popSL));
            mPopItems.add(new PopItem("持仓", popCCL));
        }

        L.e("TrendLayout", "mPopItems.size()：" + mPopItems.size());

        // Hands the rebuilt list to the adapter so the panel redraws with the new rows.
        popupAdapter.replaceData(mPopItems);
    }

    /**
     * textSize arrives in pixels and is converted to sp, because TextView.setTextSize takes sp.
     * Width and height become fixed layout params, and the text color is a state list resource.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void initTextView(TextView textView, int width, int height, String name, float textSize, int textColorId, int backgroundId) {
        // W_H,G,TSZ,C,B
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(DensityUtils.px2sp(context, textSize));
        textView.setBackgroundResource(backgroundId);
        textView.setTextColor(context.getResources().getColorStateList(textColorId));
        textView.setLayoutParams(layoutParams);
    }

    /**
     * One panel row: a label and a StockItemData whose stockItem text and colorId fill the row's
     * value view.
     */
    public static class PopItem {
        public String label;
        public StockItemData data;

        public PopItem(String label, StockItemData data) {
            this.label = label;
            this.data = data;
        }
    }
}
