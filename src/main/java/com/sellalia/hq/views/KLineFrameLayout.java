/*
 * Places a row of text-view buttons over a CapacityKLineView chart: a period label, an indicator
 * picker, a settings button, and icon buttons for collapse, expand, zoom and landscape. initView
 * creates and styles every child once, from dimension resources and any stored settings JSON that
 * sets the starting period. onLayout then positions the buttons using geometry from the chart's
 * updateLayout and the static KLineBgView.chartBottom. Every click goes through one listener class
 * keyed by an action number; it changes shared fields such as periodId, targetId and the chart's
 * drawType or rectWidth, refreshes the chart and notifies the optional PeriodClickListener.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ToastUtils;

/**
 * Children are added in initView, so capacityView is child 0 and is drawn beneath every button
 * added after it.
 */
public final class KLineFrameLayout extends FrameLayout {

    private Context context;
    private Resources resources;

    /**
     * Lets the host react to a user choice; onTargetSelected receives an index into indicatorNames
     * and onPeriodSelected an index into periodNames.
     */
    public interface PeriodClickListener {
        void onTargetSelected(int targetId);

        void onPeriodSelected(int periodId);
    }

    /**
     * Indexed by periodId, so the order fixes which label matches each index the host receives;
     * the default periodId 4 selects "日K".
     */
    private final String[] periodNames = {"5分钟", "15分钟", "30分钟", "60分钟", "日K", "周K", "月K", "年K"};

    /**
     * Indexed by targetId, and the same index is written to kLineView.drawType, so this order must
     * match the chart's draw types.
     */
    private final String[] indicatorNames = {"VOLUME", "MACD", "KDJ", "RSI"};

    /**
     * Pixel sizes read in initView; spaceWide is the side of each square icon button and spaceWide
     * + spaceNarrow is the step between their slots.
     */
    private int textSize;
    private int spaceWide;
    private int spaceNarrow;
    private int iconSize;

    private TextView closeButton, openButton, zoomInButton, zoomOutButton, landscapeButton, exitLandscapeButton;
    private TextView periodButton, indicatorButton;
    private TextView settingButton;

    private CapacityKLineView capacityView;
    private KLineView kLineView;

    private PeriodClickListener periodClickListener;

    private KLineSettingInfo settingInfo;

    /**
     * Set only by setHorizontalInvisible; decides which landscape button actions 5 and 7 hide or
     * show.
     */
    private boolean horizontal = false;

    /**
     * Overridden in initView when stored settings exist; targetId 0 selects VOLUME.
     */
    private int periodId = 4;
    private int targetId = 0;


    public KLineFrameLayout(Context context) {
        // This constructor builds the same child views, resources and sizes as the others.
        super(context);
        initView(context);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Dims the whole root view to half opacity while the indicator popup is open; false restores
     * full opacity.
     */
    private void setPageAlpha(boolean show) {
        if (show) {
            this.getRootView().setAlpha(0.5f);
        } else {
            this.getRootView().setAlpha(1f);
        }

    }


    /**
     * txtSize is in pixels and is converted to sp, because setTextSize(float) expects sp; the
     * colour comes from a state list so selectors follow the pressed state.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void styleTextView(TextView targetTextView,
                               int w, int h, String txt,
                               float txtSize,
                               int textColorId, int backgroundId) {
        LayoutParams layoutParams = new LayoutParams(w, h);
        targetTextView.setText(txt);
        targetTextView.setGravity(Gravity.CENTER);
        targetTextView.setTextSize(DensityUtils.px2sp(context, txtSize));
        targetTextView.setBackgroundResource(backgroundId);
        targetTextView.setTextColor(resources.getColorStateList(textColorId));
        targetTextView.setLayoutParams(layoutParams);
    }

    /**
     * 整合k线布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout's measuring supplies each child's size, but every position is computed here
        // by hand, so child gravity has no effect.
        int w, h, left, top;

        w = capacityView.getMeasuredWidth();
        h = capacityView.getMeasuredHeight();
        left = 0;
        top = 0;
        capacityView.layout(left, top, left + w, top + h);
        // The chart fills capacityView; its geometry is needed below before its first draw.
        kLineView.updateLayout(w, h);

        w = periodButton.getMeasuredWidth();
        h = periodButton.getMeasuredHeight();
        left = (int) kLineView.plotLeft;
        // Centres the button in the band above the chart, e.g. topMargin 60 and h 30 give top 15.
        top = ((int) kLineView.topMargin - h) / 2;
        periodButton.layout(left, top, left + w, top + h);

        w = settingButton.getMeasuredWidth();
        h = settingButton.getMeasuredHeight();
        // The settings button is right-aligned inside the chart's side padding: its left edge is
        // width minus rightMargin minus its own width.
        left = kLineView.width - (int) kLineView.rightMargin - settingButton.getMeasuredWidth();
        top = ((int) kLineView.topMargin - h) / 2;
        settingButton.layout(left, top, left + w, top + h);

        w = indicatorButton.getMeasuredWidth();
        h = indicatorButton.getMeasuredHeight();
        left = (int) kLineView.plotLeft;
        // The top is one button height below the main chart's bottom, which leaves a gap equal to
        // the button's own height.
        top = (int) (KLineBgView.chartBottom + h);
        indicatorButton.layout(left, top, left + w, top + h);

        // Open and close share one slot; actions 5 and 7 keep exactly one of them visible.
        w = openButton.getMeasuredWidth();
        h = openButton.getMeasuredHeight();
        left = (int) kLineView.rightMargin + spaceWide + spaceNarrow;
        // With height spaceWide and top at chartBottom minus one step, the button's bottom
        // edge sits spaceNarrow above the main chart's bottom.
        top = (int) KLineBgView.chartBottom - (spaceWide + spaceNarrow);
        openButton.layout(left, top, left + w, top + h);

        w = closeButton.getMeasuredWidth();
        h = closeButton.getMeasuredHeight();
        left = (int) kLineView.rightMargin + spaceWide + spaceNarrow;
        top = (int) KLineBgView.chartBottom - (spaceWide + spaceNarrow);
        closeButton.layout(left, top, left + w, top + h);

        w = zoomInButton.getMeasuredWidth();
        h = zoomInButton.getMeasuredHeight();
        // For example, with rightMargin 0 and a step of 33 px, the four slots start at 33, 66, 99
        // and 132 px.
        left = (int) kLineView.rightMargin + (spaceWide + spaceNarrow) * 2;
        top = (int) KLineBgView.chartBottom - (spaceWide + spaceNarrow);
        zoomInButton.layout(left, top, left + w, top + h);

        w = zoomOutButton.getMeasuredWidth();
        h = zoomOutButton.getMeasuredHeight();
        left = (int) kLineView.rightMargin + (spaceWide + spaceNarrow) * 3;
        top = (int) KLineBgView.chartBottom - (spaceWide + spaceNarrow);
        zoomOutButton.layout(left, top, left + w, top + h);

        // The landscape and exit buttons share the fourth-step slot; setHorizontalInvisible and
        // actions 5 and 7 decide which one shows.
        w = landscapeButton.getMeasuredWidth();
        h = landscapeButton.getMeasuredHeight();
        left = (int) kLineView.rightMargin + (spaceWide + spaceNarrow) * 4;
        top = (int) KLineBgView.chartBottom - (spaceWide + spaceNarrow);
        landscapeButton.layout(left, top, left + w, top + h);

        w = exitLandscapeButton.getMeasuredWidth();
        h = exitLandscapeButton.getMeasuredHeight();
        left = (int) kLineView.rightMargin + (spaceWide + spaceNarrow) * 4;
        top = (int) KLineBgView.chartBottom - (spaceWide + spaceNarrow);
        exitLandscapeButton.layout(left, top, left + w, top + h);
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    /**
     * Reads the JSON stored under "hyinfo"; when it is missing or empty, an empty ZxStockInfo is
     * returned so the landscape action can still read its fields.
     */
    public ZxStockInfo getCurStockInfo() {
        String jsonHyinfo = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(jsonHyinfo)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(jsonHyinfo, ZxStockInfo.class);
    }

    public KLineView getKLineView() {
        return this.kLineView;
    }

    /**
     * Falls back to 32 when there is no chart view.
     */
    public int getShowKlineNum() {
        return kLineView != null ? kLineView.getShowKlineNum() : 32;
    }

    /**
     * Swaps the landscape button for the exit button and sets horizontal, so later collapse and
     * expand clicks keep that swap.
     */
    public void setHorizontalInvisible() {
        this.horizontal = true;
        if (landscapeButton != null) {
            landscapeButton.setVisibility(View.INVISIBLE);
        }
        if (exitLandscapeButton != null) {
            exitLandscapeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setOnPeriodClickListener(PeriodClickListener periodClickListener) {
        this.periodClickListener = periodClickListener;
    }

    /**
     * periodId must lie in 0..7; only the label changes, with no chart refresh and no listener
     * call.
     */
    public void setPeriodId(int periodId) {
        this.periodId = periodId;
        periodButton.setText(periodNames[periodId]);
    }

    public void setSettingInvisible(){
        if (settingButton != null) {
            settingButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes the price multiplier and market to the chart, then the full quote to capacityView,
     * before the tick below.
     */
    public void setStockInfo(StockInfo StockInfo) {
        kLineView.setPriceTimes(StockInfo.priceTimes, StockInfo.market);
        capacityView.setStockInfo(StockInfo);
        // A quote redraws the chart where it stands. VOLUNIT must be non-null, because
        // shortValue() is called on it.
        kLineView.onTick(StockInfo.volume / StockInfo.VOLUNIT.shortValue());
    }

    /**
     * targetId must lie in 0..3; unlike a choice in the popup, this neither refreshes the chart
     * nor notifies the listener.
     */
    public void setTargetId(int targetId) {
        this.targetId = targetId;
        indicatorButton.setText(indicatorNames[targetId]);
        kLineView.drawType = targetId;
    }

    /**
     * GONE removes the label from layout entirely; the chart also receives the flag through
     * showPeriod.
     */
    public void setPeriodVisible(boolean isShow) {
        if (periodButton != null) {
            periodButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (kLineView != null) {
            kLineView.showPeriod = isShow;
        }
    }

    public void setLandscape(boolean isLandscape) {
        kLineView.setLand(isLandscape);
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    public void initView(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.context = context;

        //获取上下文界面资源
        resources = context.getResources();

        textSize = (int) resources.getDimension(R.dimen.text_coordinate);
        spaceWide = (int) resources.getDimension(R.dimen.SPACE_23);
        spaceNarrow = (int) resources.getDimension(R.dimen.SPACE_10);
        iconSize = (int) resources.getDimension(R.dimen.magnify_shrink);

        capacityView = new CapacityKLineView(context);
        addView(capacityView);

        kLineView = capacityView.getKLineView();

        //关闭窗口按钮
        closeButton = new TextView(context);
        addView(closeButton);

        //打开窗口按钮
        openButton = new TextView(context);
        addView(openButton);

        //放大按钮
        zoomInButton = new TextView(context);
        addView(zoomInButton);

        //缩小按钮
        zoomOutButton = new TextView(context);
        addView(zoomOutButton);

        //横屏显示
        landscapeButton = new TextView(context);
        addView(landscapeButton);

        exitLandscapeButton = new TextView(context);
        addView(exitLandscapeButton);

        indicatorButton = new TextView(context);
        addView(indicatorButton);

        periodButton = new TextView(context);
        addView(periodButton);
        // The period label starts hidden until setPeriodVisible(true).
        periodButton.setVisibility(View.GONE);

        settingButton = new TextView(context);
        addView(settingButton);

        // Each number selects a case in MyOnClickListener.onClick; landscape and exit share 6 and
        // are told apart by the clicked view.
        indicatorButton.setOnClickListener(new MyOnClickListener(1));
        zoomInButton.setOnClickListener(new MyOnClickListener(2));
        zoomOutButton.setOnClickListener(new MyOnClickListener(3));
        settingButton.setOnClickListener(new MyOnClickListener(4));
        closeButton.setOnClickListener(new MyOnClickListener(5));
        landscapeButton.setOnClickListener(new MyOnClickListener(6));
        exitLandscapeButton.setOnClickListener(new MyOnClickListener(6));
        openButton.setOnClickListener(new MyOnClickListener(7));


        //为各按钮设置格式
        //计算标签最大长度
        int w = 0;
        // w starts as the character count of the longest label across both arrays; e.g. "VOLUME"
        // gives 6, more than any period label.
        for (String periodName : periodNames) {
            w = Math.max(w, periodName.length());
            Math.min(w, periodName.length());
        }
        for (String indicatorName : indicatorNames) {
            w = Math.max(w, indicatorName.length());
        }
        // With 6 characters and textSize 30, w becomes 180 and then 100, because the compound
        // division casts back to int. h is 1.5 × 30 rounded, giving 45.
        w *= textSize;
        w /= 1.8d;
        int h = (int) (1.5 * textSize + 0.5);

        // When stored settings exist, their periodPositon must lie in 0..7, since it indexes
        // periodNames just below; otherwise the default periodId is kept.
        settingInfo = new Gson().fromJson(SPUtils.getInstance(this.context).getString("k_setingdata"), KLineSettingInfo.class);
        if (settingInfo != null) {
            periodId = settingInfo.periodPositon;
        }
        styleTextView(periodButton, w, h, periodNames[periodId], textSize, R.color.ql_text_main, R.color.ql_page_bg);
        // The settings button is 2.5 text sizes wide, and its text colour and background depend on
        // whether the light theme is on.
        styleTextView(settingButton, (int) (2.5 * textSize + 0.5), h, "设置", textSize, QlMobileApp.getInstance().mConfigInfo.isLightTheme() ? R.color.ql_text_main : R.color.ql_page_bg, QlMobileApp.getInstance().mConfigInfo.isLightTheme() ? R.drawable.btn_bg_selector : R.drawable.btn_gray_black_selector);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 7 by 4 dp
        // before use.
        Drawable drawable = resources.getDrawable(R.mipmap.image_arrow_down_mini);
        //设置Drawable的宽高
        drawable.setBounds(0, 0, DensityUtils.dip2px(this.context, 7), DensityUtils.dip2px(this.context, 4));
        // The width allows five characters plus the arrow's minimum width, which is read from the
        // drawable itself, not from the bounds set above.
        styleTextView(indicatorButton, (int) (5 * textSize + 0.5 + drawable.getMinimumWidth()), h, indicatorNames[targetId], textSize, R.color.ql_text_main, R.drawable.btn_bg_selector);
        indicatorButton.setCompoundDrawables(null, null, drawable, null);
        // Padding values are raw pixels, not dp.
        indicatorButton.setPadding(5, 0, 10, 0);

        // The icon buttons have empty text; the icon is the background, stretched to a square of
        // side spaceWide.
        styleTextView(closeButton, spaceWide, spaceWide, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_close);
        styleTextView(openButton, spaceWide, spaceWide, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_open);
        styleTextView(zoomInButton, spaceWide, spaceWide, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_add);
        styleTextView(zoomOutButton, spaceWide, spaceWide, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_sub);
        styleTextView(landscapeButton, spaceWide, spaceWide, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_allpage);
        styleTextView(exitLandscapeButton, spaceWide, spaceWide, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_allpage);

        // The controls start expanded, so the open button and the exit-landscape button start
        // hidden.
        openButton.setVisibility(View.GONE);
        exitLandscapeButton.setVisibility(View.GONE);
        // The chart receives the label width computed above as its offset.
        kLineView.offset = w;

    }

    /**
     * Stored settings are reread on every load; the label follows the stored periodPositon when
     * present, but the periodId field itself is left unchanged.
     */
    public void loadData(String zqdm, QuanXiList data) {
        settingInfo = new Gson().fromJson(SPUtils.getInstance(this.context).getString("k_setingdata"), KLineSettingInfo.class);
        periodButton.setText(periodNames[settingInfo != null ? settingInfo.periodPositon : periodId]);
        kLineView.setData(zqdm, data);
    }


    /**
     * One class serves all buttons; the action, fixed at construction, selects the branch.
     */
    private class MyOnClickListener implements OnClickListener {

        private int action;

        public MyOnClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch (this.action) {
                case 0:
                    showSelectDialog(periodNames, action);
                    break;
                case 1:
                    // The popup lists indicatorNames; a choice updates targetId, the label and
                    // drawType, then redraws before notifying the host.
                    TechnicalIndexWindow technicalIndexWindow = TechnicalIndexWindow.create(context, indicatorNames, new TechnicalIndexWindow.IOnClickListener() {
                        @Override
                        public void onChoice(String msg, int index) {
                            targetId = index;
                            indicatorButton.setText(msg);
                            kLineView.drawType = index;
                            kLineView.refresh();
                            if (periodClickListener != null) {
                                periodClickListener.onTargetSelected(index);
                                setPageAlpha(false);
                            }
                        }

                        @Override
                        public void onClickCancel() {
                            setPageAlpha(false);
                        }
                    });
                    // The page is dimmed only after the popup shows; its dismiss callback and
                    // cancel both restore full opacity.
                    technicalIndexWindow.showAt(getRootView());
                    technicalIndexWindow.setOnDismissListener(() -> {
                        setPageAlpha(false);
                    });
                    setPageAlpha(true);
                    break;
                case 2:
                    // Zoom in adds 2 while rectWidth is at most 30, so 30 becomes 32 and then
                    // further clicks do nothing.
                    if (kLineView.rectWidth <= 30) {
                        kLineView.rectWidth += 2;
                        kLineView.refresh();
                    }
                    break;
                case 3:
                    // Zoom out subtracts 2 while rectWidth is at least 10, so 10 becomes 8 and
                    // then further clicks do nothing.
                    if (kLineView.rectWidth >= 10) {
                        kLineView.rectWidth -= 2;
                        kLineView.refresh();
                    }
                    break;
                case 4: //设置
                    // Starts the settings screen with no extras.
                    Intent intent = new Intent(context, KlingSetingActivity.class);
                    context.startActivity(intent);
                    break;
                case 5:
                    // Collapse hides close, zoom and landscape and shows open; the exit button is
                    // hidden only in horizontal mode, the only mode that shows it.
                    closeButton.setVisibility(GONE);
                    zoomInButton.setVisibility(GONE);
                    zoomOutButton.setVisibility(GONE);
                    openButton.setVisibility(View.VISIBLE);
                    landscapeButton.setVisibility(View.GONE);

                    if (horizontal) {
                        exitLandscapeButton.setVisibility(GONE);
                    }
                    break;
                case 6:
                    // Sends the stored stock's market and code with the current periodId and
                    // targetId, under the key "bundle".
                    if (v == landscapeButton) {
                        Intent intentLandscape = new Intent(context, LandscapeActivity.class);
                        Bundle bundle = new Bundle();
                        ZxStockInfo zxinfo = getCurStockInfo();
                        bundle.putByte("market", zxinfo.market);
                        bundle.putString("zqdm", zxinfo.zqdm);
                        bundle.putInt("periodId", periodId);
                        bundle.putInt("targetId", targetId);
                        intentLandscape.putExtra("bundle", bundle);
                        context.startActivity(intentLandscape);

                    } else {
                        // Exit does anything only when the hosting context is a LandscapeActivity.
                        if (context instanceof LandscapeActivity) {
                            ((LandscapeActivity) context).exitLandscape();
                        }

                    }

                    break;
                case 7:
                    // Expand reverses action 5 and chooses the landscape or exit button from
                    // horizontal.
                    closeButton.setVisibility(VISIBLE);
                    zoomInButton.setVisibility(VISIBLE);
                    zoomOutButton.setVisibility(VISIBLE);
                    openButton.setVisibility(View.GONE);
                    if (horizontal) {
                        landscapeButton.setVisibility(View.GONE);
                        exitLandscapeButton.setVisibility(VISIBLE);
                    } else {
                        exitLandscapeButton.setVisibility(View.GONE);
                        landscapeButton.setVisibility(VISIBLE);

                    }

                    break;

            }
        }
    }

    /**
     * selectType 0 picks a period and any other value picks an indicator; both show a toast with
     * the chosen label.
     */
    private void showSelectDialog(String[] items, int selectType) {
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        if (selectType == 0) {
            dialog.setMessageTitle("设置K线周期");
        } else {
            dialog.setMessageTitle("设置技术指标");
        }
        dialog.showChoice(items, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String msg, int index) {
                // A period choice does not redraw the chart here; isTouching is cleared only when
                // a listener is set.
                if (selectType == 0) {
                    periodId = index;
                    ToastUtils.showToast(getContext(), "msg: " + msg);
                    periodButton.setText(msg);
                    if (periodClickListener != null) {
                        periodClickListener.onPeriodSelected(index);
                        kLineView.isTouching = false;
                    }
                } else {
                    // An indicator choice updates drawType and redraws before notifying the host.
                    targetId = index;
                    ToastUtils.showToast(getContext(), "msg: " + msg);
                    indicatorButton.setText(msg);
                    kLineView.drawType = index;
                    kLineView.refresh();
                    if (periodClickListener != null) {
                        periodClickListener.onTargetSelected(index);
                    }
                }
            }
        });
        dialog.show();
    }

}
