/*
 * Draws the lower indicator panel of an intraday trend chart on the grid from TrendGridChartNew,
 * showing one series chosen by indicType: per-minute volume bars, per-minute amount bars, a line
 * of each minute's lb value, or a line built from LJZLDX values. setStockInfo supplies the minute
 * count, previous close and volume unit, and setDrawInfo supplies the list of selectable types.
 * setTrendData stores the data, runs calcData and invalidates. calcData fills the maxima the draw
 * methods scale against and sends the max as text to OnIndicatorsListener, so it has to run before
 * drawing whenever the data or the type changes. resetSwitchIndicator can step to the next type
 * and save it, and onTouchPositionChanged snaps the touch cursor to a whole minute.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.hq.util.IndicTrendUtils;
import com.sellalia.manager.HQmenuAuthManager;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.HqStockTypeUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class TrendDownView extends TrendGridChartNew {

    private static final String TAG = TrendDownView.class.getSimpleName();
    /**
     * Chooses the branch in both calcData and drawIndicatorGrid: 1 volume, 2 amount, 3 lb, 4
     * LJZLDX line; any other value draws nothing and reports an empty max.
     */
    private int indicType = 1;//指标类型
    /**
     * 分时总分钟数
     */
    private int minuteCount = 241;

    private TrendData trendData;
    /**
     * Filled by initPaints from IndicTrendUtils.computeEma, one point per entry of the type 4
     * line; it is cleared and refilled on each type 4 recalculation.
     */
    private final List<Double> ddxValues = new ArrayList<>();
    /**
     * Scale maxima set by calcData; resetMaxValues zeroes them first so a max left from older,
     * larger data cannot survive into new data.
     */
    private long maxVolume;
    private long maxAmount;
    private int maxLb;
    private int minLb;
    /**
     * Not touched by resetMaxValues; initPaints seeds both from the first value, so an
     * all-negative series still gets a correct range.
     */
    private double maxDdx;
    private double minDdx;

    /**
     * Previous close from setStockInfo; the first minute's bar colour is compared against it
     * because that minute has no predecessor.
     */
    private long yesterday;
    private int volUnit;
    private int market;

    /**
     * Position of indicType inside indicTypes; resetSwitchIndicator advances it and wraps it to 0.
     */
    private int indicIndex = 0;
    private final List<Integer> indicTypes = new ArrayList<>();

    /**
     * Shared stroke paint for the amount bars and both lines; each draw method sets its own width
     * and colour because an earlier draw may have changed them.
     */
    private Paint mPaint;

    /**
     * 指标数据刷新监听
     */
    private OnIndicatorsListener indicatorsListener;
    /**
     * 自动切换
     */
    private boolean autoSwitch = false;


    public TrendDownView(Context context) {
        super(context);
        init();
    }

    public TrendDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors; it sets a one-row, three-column base grid, which setStockInfo
     * may widen to eight columns, and prepares the shared paint.
     */
    private void init() {
        setKLineMode(false);
        rowCount = 1;
        columnCount = 3;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);

        setBtmRectVisibility(false);
    }

    private void setMinuteCount(int minuteCount) {
        this.minuteCount = minuteCount;
    }

    private void setYesterday(long yesterday) {
        this.yesterday = yesterday;
    }

    private void setVolumeUnit(int volUnit, int market) {
        this.volUnit = volUnit;
        this.market = market;
    }

    /**
     * Recalculates before invalidate so the next draw scales against this data and not the
     * previous max; the listener receives false for isSwitchPage.
     */
    public void setTrendData(TrendData trendData) {
        this.trendData = trendData;
        calcData(false);
        invalidate();
    }

    /**
     * 设置默认指标
     * @param drawData      后续需切换的指标
     */
    public void setDrawInfo(List<Integer> drawData){
        // A null or empty list leaves the current list, index and type unchanged.
        if(drawData == null || drawData.size() == 0){
            return;
        }
        /* 查询当前指标 */
        indicIndex = findIndicPosition(drawData);
        L.i(TAG, "setDrawInfo--->size:" + drawData.size() + " curPos:" +indicIndex);
        // The saved type is looked up before the list is replaced; indicType changes here, but its
        // maxima are only computed at the next calcData, from setTrendData or an automatic switch.
        indicTypes.clear();
        indicTypes.addAll(drawData);
        indicType = indicTypes.get(indicIndex);
    }

    /**
     * Returns the index of the first entry equal to the int saved under "indic_type", or 0 when
     * nothing matches; e.g. list [1, 3, 4] with 3 saved gives 1, and with 2 saved gives 0.
     */
    private int findIndicPosition(List<Integer> drawData){
        int indexCur = 0;
        for (Integer integer : drawData) {
            /* 如果指标存在,则使用已保存的 "indic_type" */
            if (integer == QlMobileApp.getInstance().spUtils.getInt("indic_type")) {
                return indexCur;
            }
            indexCur++;
        }
        return 0;
    }

    /**
     * 计算各指标最大最小值
     */
    private void calcData(boolean isSwitchPage) {
        // Needed first because calcVolume, initView and calcLb only raise their max from the
        // current value.
        resetMaxValues();

        String value = "";
        // Each branch fills the maxima its draw method needs and returns the title text; a type
        // outside 1 to 4 leaves value empty.
        switch (indicType){
            case 1: // 成交量
                value =  calcVolume();
                break;
            case 2: // 成交额
                value =  initView();
                break;
            case 3: // 量比
                value = calcLb();
                break;
            case 4: // DDX
                value = initPaints();
                break;
        }
        L.i(TAG, "---calData--- maxValue:" + value + " mType:" + indicType);
        /* 给标题赋值 */
        if(indicatorsListener != null) {
            // isSwitchPage tells the listener whether this came from an automatic switch (true) or
            // from new data (false).
            indicatorsListener.onIndicatorChanged(indicType, value, isSwitchPage);
        }
    }

    /**
     * 重置所有最值数据
     */
    private void resetMaxValues(){
        maxLb = 0;
        maxVolume = 0;
        minLb = 0;
        maxAmount = 0;
    }

    /** 画内容 */
    @Override
    protected void drawContent(Canvas canvas) {
        // When isReset is set, this draw is skipped and the flag cleared, so the panel stays blank
        // for one frame and draws normally on the next.
        if(!isReset){
            drawIndicatorGrid(canvas);
        }else {
            isReset = false;
        }
    }
    /**
     * 显示副图内容
     */
    private void drawIndicatorGrid(Canvas canvas){

        L.i(TAG, "---drawLowerChart---mType:" + indicType);
        // Uses the same indicType as calcData: drawVolumeChart draws volume bars, drawBorder
        // amount bars, drawVerticalGrid the lb line and drawHorizontalGrid the LJZLDX line.
        switch (indicType) {
            case 1:
                drawVolumeChart(canvas);
                break;
            case 2:
                drawBorder(canvas);
                break;
            case 3:
                drawVerticalGrid(canvas);
                break;
            case 4:
                drawHorizontalGrid(canvas);
                break;
        }
    }

    /**
     * 绘制成交量图
     */
    private void drawVolumeChart(Canvas canvas) {
        if (trendData == null) return;
        // A zero max volume returns here before the division below, e.g. when every minute has
        // volume 0.
        if (maxVolume == 0 || trendData.mTrendInfos.size() == 0) return;
        float x = 0;
        float vHeight;
        // A fresh fill paint per call keeps these bar settings separate from mPaint.
        Paint paint = new Paint();
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setDither(true);
        //画量柱
        for (int i = 0; i < trendData.mTrendInfos.size(); i++) {
            if (minuteCount != 0) {
                // Minute i sits at its share of the width plus 2; e.g. viewWidth 482, minuteCount
                // 241, i 10 gives x = 22.
                x = (float) viewWidth * i / minuteCount + 2;
            }
            TrendInfo Info = trendData.mTrendInfos.get(i);
            // Bar top measured from the top edge; e.g. viewHeight 100, maxVolume 5000, volume 2000
            // gives 60, so the bar runs from 60 down to 100 and is 40 high.
            vHeight = (float) viewHeight * (maxVolume - Info.volume) / maxVolume;
            paint.setColor(volumeColor(i, Info));
            canvas.drawLine(x, vHeight, x, viewHeight, paint);
        }
    }

    /**
     * Returns the down colour when this minute's now is below the previous minute's, or below
     * yesterday for the first minute, and the up colour otherwise, so an unchanged price gets the
     * up colour.
     */
    private int volumeColor(int index, TrendInfo mTI) {
        int color;
        if (index == 0) {
            if (mTI.now < yesterday) {
                color = SkinManager.getInstance().getColor(R.color.ql_price_down);
            } else {
                color = SkinManager.getInstance().getColor(R.color.ql_price_up);
            }
        } else {
            if (trendData.mTrendInfos.get(index - 1).now > mTI.now) {
                color = SkinManager.getInstance().getColor(R.color.ql_price_down);
            } else {
                color = SkinManager.getInstance().getColor(R.color.ql_price_up);
            }
        }
        return color;
    }

    /**
     * 画成交量标题
     */
    private String calcVolume() {
        if (trendData == null) return "";
        for (TrendInfo ti : trendData.mTrendInfos) {
            maxVolume = Math.max(maxVolume, ti.volume);
        }
        L.i(TAG, "maxVol:" + maxVolume);
        // Stores a unit of at least 1 back into the field before formatting the max with it and
        // the market.
        volUnit = volUnit <= 0 ? 1 : volUnit;
        return CommonUtils.limitStringWidth(maxVolume, volUnit, market) + "";
    }

    /**
     * 绘制成交额图
     */
    private void drawBorder(Canvas canvas) {
        if (trendData == null) return;
        // A zero max amount or minute count returns before the divisions below.
        if (maxAmount == 0 || minuteCount == 0) return;
        float x = 0;

        mPaint.setStrokeWidth(2);
        mPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTextmain));

        int n = 0;
        double y;
        //画柱具体内容
        for (TrendInfo info : trendData.mTrendInfos) {
            x = (float) (viewWidth * n / minuteCount + 2);
            // e.g. viewHeight 100, maxAmount 8000, amount 2000 gives y = 75, a bar 25 high from
            // the bottom.
            y = viewHeight * (maxAmount - info.amount) / maxAmount;

            // Recolours the shared paint for each bar before it is drawn.
            setPriceColor(mPaint, n, info);
            canvas.drawLine(x, (float) y, x, viewHeight, mPaint);
            n++;
        }
    }

    /**
     * Sets columnRedColor when now rose against the previous minute, or against yesterday for the
     * first minute, columnGreenColor when it fell, and columnGrayColor when it is equal.
     */
    private void setPriceColor(Paint paint, int index, TrendInfo info) {
        if (index == 0) {
            if (info.now > yesterday) {
                paint.setColor(columnRedColor);
            } else if (info.now < yesterday) {
                paint.setColor(columnGreenColor);
            } else {
                paint.setColor(columnGrayColor);
            }
        } else {
            if (trendData.mTrendInfos.get(index - 1).now < info.now) {
                paint.setColor(columnRedColor);
            } else if (trendData.mTrendInfos.get(index - 1).now > info.now) {
                paint.setColor(columnGreenColor);
            } else {
                paint.setColor(columnGrayColor);
            }
        }
    }

    /**
     * 画柱标题
     */
    private String initView() {
        if (trendData == null) return "";
        for (TrendInfo ti : trendData.mTrendInfos) {
            maxAmount = Math.max(maxAmount, ti.amount);
        }
        // Scans every minute for the largest amount and formats it with
        // CommonUtils.limitStringWidth, passing 100 and false.
        return CommonUtils.limitStringWidth(maxAmount, 100, false);
    }

    /**
     * 绘制量比图
     */
    private void drawVerticalGrid(Canvas canvas) {
        if (trendData == null) return;
        // Equal bounds return before dividing by zero, e.g. when every lb is 0, since minLb stays
        // 0.
        if (maxLb == minLb) return;
        if (minuteCount == 0) return;

        L.i(TAG, "drawLB");

        Path path = new Path();
        float x;
        float y;
        int n = 0;
        //折线图
        for (TrendInfo info : trendData.mTrendInfos) {
            x = (float) (viewWidth * n / minuteCount + 2);
            // e.g. viewHeight 100, maxLb 250, lb 125 gives y = 50, the middle of the panel.
            y = viewHeight * (maxLb - info.lb) / (maxLb - minLb);
            // The first point starts the path and every later point is joined to the one before
            // it.
            if (n == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            n++;
        }
        mPaint.setStrokeWidth(thinStrokeWidth);
        mPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTextmain));
        canvas.drawPath(path, mPaint);
    }

    /**
     * 画量比标题
     */
    private String calcLb() {
        if (trendData == null) return "";
        // minLb stays 0, so the lb line spans 0 to maxLb and a value of 0 lies on the bottom edge.
        maxLb = 0;
        minLb = 0;
        for (TrendInfo ti : trendData.mTrendInfos) {
            maxLb = Math.max(maxLb, ti.lb);
        }
        L.i(TAG, "maxLB:" + maxLb + "  minLB:" + minLb);
        // The max is formatted by NumConverter.Int2Decimal with 4 and 2.
        return NumConverter.Int2Decimal(maxLb, 4, 2);
    }

    /**
     * 绘制多空指标
     */
    private void drawHorizontalGrid(Canvas canvas) {
        if (ddxValues == null) return;
        // Equal bounds, such as a single point or a flat series, return before the division below.
        if (maxDdx == minDdx) return;
        if (minuteCount == 0) return;

        L.i(TAG, "drawDDX");

        Path path = new Path();
        int n = 0;
        float x;
        float y;
        double offset;
        //画多空值折线
        for (Double value : ddxValues) {
            x = (float) (viewWidth * n / minuteCount + 2);
            //显示样式 v越大,y越小,反之
            offset = (maxDdx - value) * viewHeight;
            // e.g. maxDdx 3, minDdx -1, value 1, viewHeight 100 gives offset 200 and y = 200 / 4 =
            // 50.
            y = NumConverter.divide(offset, (maxDdx - minDdx), 2);
            // Points exactly on the bottom or top edge are moved 2 pixels inward so the stroke is
            // not cut off by the view edge.
            if (y >= viewHeight) {
                y = y - 2;
            }
            if (y == 0) {
                y = y + 2;
            }

            if (n == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            n++;
        }
        mPaint.setStrokeWidth(thinStrokeWidth);
        mPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorYellow));
        canvas.drawPath(path, mPaint);
    }

    /**
     * 画多空标题
     */
    private String initPaints() {
        // Empty data returns empty text and leaves ddxValues, maxDdx and minDdx as they were.
        if (trendData == null || trendData.mTrendInfos.size() == 0) return "";

        List<Double> values = new ArrayList<>();
        // 换算为原始单位
        for (TrendInfo info : trendData.mTrendInfos) {
            double ddx = info.LJZLDX;
            // Divides by 10 for Hong Kong stocks and by 100 otherwise; e.g. LJZLDX 250 becomes 25
            // or 2.5.
            values.add(ddx / (StockUtils.isHkStock(market) ? 10 : 100));
        }

        ddxValues.clear();
        // drawHorizontalGrid plots the list returned for these values with 5, not the raw values.
        ddxValues.addAll(IndicTrendUtils.computeEma(trendData.mTrendInfos, values, 5));

        if (ddxValues.size() == 0) {
            return "";
        } else {
            maxDdx = minDdx = ddxValues.get(0);
            for (Double value : ddxValues) {
                maxDdx = Math.max(maxDdx, value);
                minDdx = Math.min(minDdx, value);
            }
            L.i(TAG, "maxDDX:" + maxDdx + "  minDDX:" + minDdx);
        }
        // The max is returned as plain Double text, e.g. 2.5 becomes "2.5".
        return maxDdx + "";
    }

    /**
     * 重写光标显示总数据更新
     */
    @Override
    protected void onTouchPositionChanged() {
        super.onTouchPositionChanged();
        if (trendData != null && trendData.mTrendInfos.size() > 0) {
            // Maps the touch to a minute; e.g. touchDownX 100.5, minuteCount 241, viewWidth 482
            // gives 50, then clamped to the range of existing minutes.
            int number = (int) (touchDownX * minuteCount / viewWidth);
            if (number < 0) {
                number = 0;
            }
            if (number > trendData.mTrendInfos.size() - 1) {
                number = trendData.mTrendInfos.size() - 1;
            }
            // Moves the cursor onto that minute's exact x, 100 in the example, so the line matches
            // the drawn bar.
            touchDownX = (float) (viewWidth * number / minuteCount);
            L.i(TAG, "当前按下" + minuteCount + "分钟的 第几分钟" + number);
            //定义【显示内容】的更新回调
            if (curShowListener != null) {
                // The listener receives the snapped x together with the minute index, so the shown
                // values belong to that minute.
                curShowListener.onCurShowChanged(isShowLine, touchDownX, number);
            }
        }
    }

    /**
     * 自动切换 非手动切换
     */
    @Override
    protected void resetSwitchIndicator() {
        super.resetSwitchIndicator();
        // Set before the early returns, so it is true even when no switch happens.
        isSwitchIndicator = true;
        // No switch while the cursor line is shown or while autoSwitch is off.
        if (isShowLine) return;
        // 开启自动切换
        if (!autoSwitch) return;
        L.i(TAG, "indic size:" + indicTypes.size());

        // Cycles through the list; e.g. with [1, 2, 3, 4] and index 3 the index wraps to 0 and
        // type 1 is shown.
        indicIndex++;
        if (indicIndex == indicTypes.size()) {
            indicIndex = 0;
        }
        indicType = indicTypes.get(indicIndex);
        //保存切换后的指标类型
        QlMobileApp.getInstance().spUtils.putInt("indic_type", indicType);
        calcData(true);
        invalidate();
    }

    /**
     * 副图内容刷新监听
     */
    public interface OnIndicatorsListener {

        /**
         * maxValue is the formatted text from calcData; isChangeType is true after an automatic
         * switch and false after setTrendData.
         */
        void onIndicatorChanged(int indicType, String maxValue, boolean isChangeType);
    }

    public void setOnIndicatorsListener(OnIndicatorsListener listener) {
        indicatorsListener = listener;
    }

    /**
     * 提供选中 股票的信息
     */
    public void setStockInfo(StockInfo info) {
        if (info == null) {
            return;
        }
        // Eight grid columns only when minuteCount exceeds 241 and either check passes; scaling is
        // on only when HqStockTypeUtil.isKCB_CYB is true.
        if ((HQmenuAuthManager.isGpMenuAllowed(info.market, info.zqlb)
                || HqStockTypeUtil.isKCB_CYB(info.market, info.zqlb))
                && info.minuteCount > 241) {
            columnCount = 8;
            setScaled(HqStockTypeUtil.isKCB_CYB(info.market, info.zqlb));
        } else {
            columnCount = 3;
            setScaled(false);
        }
        // Nothing is recalculated here: minuteCount and yesterday are read at the next draw, while
        // volUnit is used at the next calcVolume.
        setMinuteCount(info.minuteCount);
        setYesterday(info.yesterday);
        setVolumeUnit(info.VOLUNIT, info.market);
    }
}
