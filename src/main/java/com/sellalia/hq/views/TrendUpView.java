/*
 * Draws a one-day minute price chart on the grid from TrendGridChartNew: a filled area under the
 * price line, an average-price line, price and percentage labels, a cost line, and markers for the
 * user's own trades in each minute. loadKLineHoldings needs data from setTrendData. It builds five
 * price levels centred on the previous close, the percentage labels and each minute's trade state.
 * drawContent maps prices to y with those levels and minute index to x, and stores each point's
 * coordinates in its TrendInfo for the trade markers and the tooltip. Touch moves map x back to a
 * minute index.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.manager.HQmenuAuthManager;
import com.sellalia.utils.HqPledgedUtils;
import com.sellalia.utils.HqStockTypeUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.StockType;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 分时线
 * @ 上涨
 */
public class TrendUpView extends TrendGridChartNew {

    private static final String TAG = TrendUpView.class.getSimpleName();

    private float textSize;

    private int avgColor;
    private Paint textPaint;
    private Paint linePaint;
    private Paint avgPaint;    //均价
    private Paint areaPaint;

    private TrendData trendData;
    /**
     * Five prices from top to bottom: upper bound, halfway up, previous close, halfway down, lower
     * bound. The drawing methods skip their work unless it has exactly rowCount + 2 entries.
     */
    private List<Long> priceLevels;

    private StockInfo stockInfo;
    /**
     * Number of minute slots across the width; both point x values and touch-to-index mapping
     * divide by it.
     */
    private int minuteCount = 241;
    /**
     * Taken from stockInfo.priceTimes; average prices are divided by 10^(4 - priceDecimals) to
     * match price units, e.g. 2 gives a divisor of 100.
     */
    private int priceDecimals;

    /**
     * -1 means no minute is selected; drawBorder draws nothing then.
     */
    private int selectedIndex = -1;
    /**
     * When true, average-line points from index 241 onward are not drawn.
     */
    private boolean isKcbCyb = false;
    /**
     * Percentage labels in the same order as priceLevels; only the first and last are drawn.
     */
    private List<String> axisLabels;

    public TrendUpView(Context context) {
        super(context);
        initView();
    }

    public TrendUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setKLineMode(false);
        // Three rows give rowCount + 2 = 5 label slots, one for each entry of priceLevels.
        rowCount = 3;
        columnCount = 3;

        Resources res = getResources();
        avgColor = SkinManager.getInstance().getColor(R.color.qlColorYellow);
        textSize = res.getDimension(R.dimen.font_normal);

        textPaint = new TextPaint();
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/digital.ttf");
        textPaint.setTypeface(typeFace);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // Rounds the joins between minute segments with radius 2; the price and average paints
        // share it.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(2);
        linePaint.setPathEffect(cornerPathEffect);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(thickStrokeWidth);

        avgPaint = new Paint();
        avgPaint.setAntiAlias(true);
        avgPaint.setPathEffect(cornerPathEffect);
        avgPaint.setStyle(Paint.Style.STROKE);
        avgPaint.setStrokeWidth(thinStrokeWidth);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setStrokeWidth(thinStrokeWidth);

        setBtmRectVisibility(true);
    }

    /**
     * 绘制价格和涨跌幅刻度
     *
     * @param canvas
     */
    private void drawIndicatorGrid(Canvas canvas) {
        // Nothing is drawn until loadKLineHoldings has filled the five levels.
        if (this.priceLevels == null || this.priceLevels.size() != rowCount + 2) {
            return;
        }

        float indicatorHeightMax;
        float x;
        int color = SkinManager.getInstance().getColor(R.color.qlColorTextmain);


        for (int i = 0; i < rowCount + 2; i++) {
            {
                // Right-aligns the percentage label with a 6 px margin.
                x = viewWidth - measureText(textPaint, axisLabels.get(i)) - 6;
                // The default baseline centres text on row line i; the top row is pushed down a
                // full text height and the bottom row raised half a text height, so both labels
                // stay inside the view.
                indicatorHeightMax = rowHeight * i + getTextHeight(textPaint) / 2 - textSize / 4;
                if (i == 0) {
                    indicatorHeightMax = rowHeight * i + getTextHeight(textPaint);
                    textPaint.setColor(upColor);
                    canvas.drawText(NumConverter.Long2Decimal(priceLevels.get(i),
                            priceDecimals, StockUtils.getStockPointDot(stockInfo)), 6, indicatorHeightMax, textPaint);
                } else if (i == 2) {
                    // Row 2 holds the previous close, so it uses the main text colour instead of
                    // the up or down colour.
                    textPaint.setColor(color);
                    canvas.drawText(NumConverter.Long2Decimal(priceLevels.get(i),
                            priceDecimals, StockUtils.getStockPointDot(stockInfo)), 6, indicatorHeightMax, textPaint);
                } else if (i == rowCount + 1) {
                    indicatorHeightMax = rowHeight * i - getTextHeight(textPaint) / 2;
                    textPaint.setColor(downColor);
                    canvas.drawText(NumConverter.Long2Decimal(priceLevels.get(i),
                            priceDecimals, StockUtils.getStockPointDot(stockInfo)), 6, indicatorHeightMax, textPaint);
                }
                // 绘制列数据
                if (i == 0 || i == rowCount + 1) {
                    canvas.drawText(("") + axisLabels.get(i), x, indicatorHeightMax, textPaint);
                }
            }
        }
    }

    /**
     * Percent change of level i from level 2 (previous close), rounded half-up to two places:
     * level 1050 against 1000 gives 50 * 100 / 1000 = "5.00%". A zero close makes BigDecimal
     * divide throw, so "0.0%" is returned.
     */
    private String formatChangeRate(int i) {
        if (priceLevels == null || priceLevels.size() != 5) return "";
        long diff = priceLevels.get(i) - priceLevels.get(2);
        BigDecimal dif = BigDecimal.valueOf(diff);
        BigDecimal yesDecimal = BigDecimal.valueOf(priceLevels.get(2));
        try {
            return dif.multiply(BigDecimal.valueOf(100)).divide(yesDecimal, 2, RoundingMode.HALF_UP).toString() + "%";
        } catch (Exception e) {
        }
        return "0.0%";
    }

    /**
     * 绘制分时线
     *
     * @param canvas
     */
    private void drawHorizontalGrid(Canvas canvas) {
        float r;
        float bottomY;
        float x = 0f;
        float y;
        float widthDiv = 0.0f;
        if (trendData == null || trendData.mTrendInfos == null || trendData.mTrendInfos.size() == 0)  // 各参数判断
            return;
        if (priceLevels == null || priceLevels.size() != rowCount + 2) return;

        // Price span from top to bottom level; every y is divided by it, so a zero span logs and
        // draws nothing.
        r = (float) priceLevels.get(0) - priceLevels.get(4);
        if (r == 0) {
            L.e(TAG, "\u4ef7\u683c\u76f8\u7b49,\u65e0\u5206\u65f6");
            return;
        }

        // One pixel above the bottom edge; the fill area starts and ends here.
        bottomY = viewHeight - 1;
        Path drawRectPath = new Path();

        // 重置line
        Path linePath = new Path();
        Path avgPath = new Path();

        int i = 0;
        int count = this.trendData.mTrendInfos.size();
        for (TrendInfo ti : this.trendData.mTrendInfos) {
            widthDiv = viewWidth;
            if (minuteCount != 0)
                x = (float)widthDiv * i / minuteCount + 1;// X轴位置，根据百分比乘以总宽得到
            // Top level maps to 2 and bottom level to viewHeight + 2. Levels 1100 to 900, height
            // 400, price 1000 gives 400 * 100 / 200 + 2 = 202. A y at or below the bottom edge is
            // raised 4 px.
            y = viewHeight * (priceLevels.get(0) - ti.now) / r + 2;
            if (y >= viewHeight) y -= 4;
            //价格转换
            float av = (float)(viewHeight * (priceLevels.get(0) - (ti.average / Math.pow(10, 4 - priceDecimals))) / r);
            // The fill path rises from the bottom edge to one pixel below the first price point,
            // so the area sits under the line.
            if (i == 0) {
                linePath.moveTo(x, y);
                avgPath.moveTo(x, av);
                drawRectPath.moveTo(x, bottomY);
                drawRectPath.lineTo(x, y + 1);
            } else if (i == count - 1) {
                linePath.lineTo(x, y);
                if (!isKcbCyb || (isKcbCyb && i < 241)) {
                    avgPath.lineTo(x, av);
                }

                drawRectPath.lineTo(x, bottomY);
                drawRectPath.close();   //最后一个点，回归于X轴起点

            } else {
                linePath.lineTo(x, y);
                if (!isKcbCyb || (isKcbCyb && i < 241)) {
                    avgPath.lineTo(x, av);
                }
                drawRectPath.lineTo(x, y + 1);   //绘制一条线
            }
            // drawVerticalGrid and drawBorder read these coordinates, so this method must run
            // before them in each pass.
            ti.pointX = x;
            ti.pointY = y;

            i++;
        }

        // Fill first, then price line, so the line is painted over the area.
        canvas.drawPath(drawRectPath, areaPaint);
        canvas.drawPath(linePath, linePaint);// 分时线
        avgPaint.setColor(avgColor);

        //部份品种不显示均线
        if (stockInfo != null) {
            int stockType = StockType.getStockTypeByStock(stockInfo);
            String zqdm = stockInfo.zqdm;
            // Stock type 8 and pledge codes skip the average line; the price line is already
            // drawn.
            if (stockType == 8 || HqPledgedUtils.isPledge(HqPledgedUtils.getPledgeType(zqdm))) {
                return;
            }
        }
        canvas.drawPath(avgPath, avgPaint);// 均线
    }

    /**
     * 外部调用，加载分时数据
     *
     * @param stockInfo
     */
    public void loadKLineHoldings(StockInfo stockInfo) {
        if (stockInfo == null || trendData == null)
            return;
        this.stockInfo = stockInfo;
        isKcbCyb = HqStockTypeUtil.isKCB_CYB(stockInfo.market, stockInfo.zqlb);
        // Eight columns and scaling only when the day has over 241 minutes and the menu is allowed
        // or the stock is KCB/CYB; otherwise three unscaled columns.
        if ((!HQmenuAuthManager.isGpMenuAllowed(stockInfo.market, stockInfo.zqlb) && !isKcbCyb)
                || stockInfo.minuteCount <= 241) {
            columnCount = 3;
            setScaled(false);
        } else {
            columnCount = 8;
            setScaled(isKcbCyb);
        }

        priceLevels = new ArrayList<Long>();
        priceDecimals = stockInfo.priceTimes;

        double coef = (4 - priceDecimals);
        long averagePriceMax = 0;
        long averagePriceMin = 0;
        // Pledge codes skip averages, leaving both at 0 so only the day's high, low and minute
        // prices set the range.
        if (!HqPledgedUtils.isPledge(HqPledgedUtils.getPledgeType(stockInfo.zqdm))) {
            int i = 0;
            for (TrendInfo ti : trendData.mTrendInfos) {
                averagePriceMax = Math.max(averagePriceMax, ti.average);
                if (i == 0) {
                    // Seeding the minimum from the first average keeps the starting 0 from pinning
                    // it.
                    averagePriceMin = ti.average;
                }
                averagePriceMin = Math.min(averagePriceMin, ti.average);
                i++;
            }
            // The int cast truncates: 123456 with coef 2 becomes 1234.
            averagePriceMax = (int) (averagePriceMax / Math.pow(10, coef));
            averagePriceMin = (int) (averagePriceMin / Math.pow(10, coef));
        }
        long max = Math.max(averagePriceMax, stockInfo.high);
        // A minimum average of 0 means averages are ignored and the day's low is used.
        long min = averagePriceMin == 0 ? stockInfo.low : Math.min(averagePriceMin, stockInfo.low);

        // Widens the range with every minute price and sets each point's trade state in the same
        // pass.
        for (TrendInfo ti : trendData.mTrendInfos) {
            max = Math.max(max, ti.now);
            min = Math.min(min, ti.now);

            //计算成交
            accumulateDeals(ti);
        }

        // The larger distance from the previous close is used on both sides, keeping the close on
        // the middle row. Close 1000, max 1080, min 950 gives subLeft 80 and levels 1080, 1000 +
        // div, 1000, 1000 - div, 920.
        long subLeft = max - stockInfo.yesterday;
        long subRight = stockInfo.yesterday - min;
        // On a flat day both distances are 0; max becomes twice the close, so a close of 1000
        // gives levels from 2000 down to 0 and a non-zero span.
        if (subLeft == subRight && subLeft == 0) {
            max = 2L * stockInfo.yesterday;
            subLeft = max - stockInfo.yesterday;
        }
        int div;
        if (subLeft >= subRight) {
            div = NumConverter.divide(subLeft, 2);
            priceLevels.add(max);
            priceLevels.add((long) stockInfo.yesterday + div);
            priceLevels.add((long) stockInfo.yesterday);
            priceLevels.add((long) stockInfo.yesterday - div);
            priceLevels.add(stockInfo.yesterday - subLeft);
        } else {
            div = NumConverter.divide(subRight, 2);
            priceLevels.add(stockInfo.yesterday + subRight);
            priceLevels.add((long) div + stockInfo.yesterday);
            priceLevels.add((long) stockInfo.yesterday);
            priceLevels.add(stockInfo.yesterday - subRight);
            priceLevels.add(min);
        }

        axisLabels = new ArrayList<>();
        axisLabels.add(formatChangeRate(0));
        axisLabels.add(formatChangeRate(1));
        // Level 2 is the close itself, so its change is fixed at zero.
        axisLabels.add("0.00%");
        axisLabels.add(formatChangeRate(3));
        axisLabels.add(formatChangeRate(4));

        // The up colours are applied whatever the day's direction.
        linePaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTrendPriceUp));//分时绘制颜色
        areaPaint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTrendUpBg));

        if (QlMobileApp.getInstance().isGpLogin) {
            onStockUpdate(stockInfo);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // A pending reset skips one frame and clears the flag so the next invalidate draws
        // normally. The price line goes first because it fills the point coordinates the trade
        // markers and tooltip use.
        if (!isReset) {
            drawHorizontalGrid(canvas);

            drawIndicatorGrid(canvas);

            drawCostLine(canvas);
            drawCostLabel(canvas, textPaint);

            drawVerticalGrid(canvas);

            drawBorder(canvas);
        } else {
            isReset = false;
        }
    }

    @Override
    protected void onTouchPositionChanged() {
        super.onTouchPositionChanged();
        getCurrentTrend();
    }

    public void getCurrentTrend() {
        if (trendData == null || trendData.mTrendInfos.size() <= 0) {
            selectedIndex = -1;
            return;
        }

        // Touch x to minute index, truncated and clamped to loaded minutes. Width 482, minuteCount
        // 241, touch at 301 gives 150.5, so index 150, and touchDownX snaps to 150 * 482 / 241 =
        // 300 before the listener is told.
        int index = (int)(touchDownX * minuteCount / viewWidth);
        if (index < 0) {
            index = 0;
        }
        if (index > trendData.mTrendInfos.size() - 1) {
            index = trendData.mTrendInfos.size() - 1;
        }
        touchDownX = (float)index * viewWidth / minuteCount;
        L.i(TAG, "\u5f53\u524d\u6309\u4e0b" + minuteCount + "\u5206\u949f\u7684 \u7b2c\u51e0\u5206\u949f" + index);
        selectedIndex = index;
        if (curShowListener != null) {
            curShowListener.onCurShowChanged(isShowLine, touchDownX, index);
        }
    }

    public void setMinuteCount(int minuteCount) {
        // Affects both point x values and touch mapping; takes effect on the next draw or touch.
        this.minuteCount = minuteCount;
    }

    @Override
    protected void onCostPriceChanged(float costPrice) {
        super.onCostPriceChanged(costPrice);
        // Relies on priceLevels built by loadKLineHoldings.
        long max = priceLevels.get(0);
        long min = priceLevels.get(4);
        // A cost outside the level range hides the line with -1.
        if (costPrice > max || costPrice < min) {
            costLineY = -1;
            return;
        }
        // Same mapping as the price line: levels 1100 to 900, height 400, cost 1050 gives 400 * 50
        // / 200 + 2 = 102.
        costLineY = viewHeight * (priceLevels.get(0) - costPrice) / (max - min) + 2;
    }

    public void setTrendData(TrendData trendData) {
        this.trendData = trendData;
        // A selection past the end of the new data is cleared; levels and trade states are rebuilt
        // only by loadKLineHoldings.
        if (trendData == null || selectedIndex >= trendData.mTrendInfos.size()) {
            selectedIndex = -1;
        }

        invalidate();
    }

    private void drawVerticalGrid(Canvas canvas) {
        //叠加持股标注
        if (trendData == null) {
            return;
        }
        // Draws each minute's trade marker at the coordinates stored by drawHorizontalGrid.
        for (TrendInfo ti : trendData.mTrendInfos) {
            drawDealIcon(canvas, ti, ti.pointX, ti.pointY);
        }
    }

    // 绘制选中点的成交提示
    private void drawBorder(Canvas canvas) {
        // The tooltip appears only while the crosshair is shown and a minute is selected, and not
        // for minutes with trade state 0.
        if (!isShowLine || selectedIndex == -1) {
            return;
        }
        TrendInfo ti = trendData.mTrendInfos.get(selectedIndex);

        if (ti.toadydealState == 0) {
            return;
        }
        // 1.买 2.卖 3.净买 0.没有成交
        String prefix = "";
        int textColor = textMainColor;
        if (ti.toadydealState == 1) {
            textColor = upColor;
            prefix = "\u4e70:";
        } else if (ti.toadydealState == 2) {
            textColor = downColor;
            prefix = "\u5356:";
        } else if (ti.toadydealState == 3) {
            prefix = "\u51c0\u4e70:";
            // For a net state the colour follows the sign of the net volume; zero keeps the main
            // text colour.
            if (ti.toadayDealVol > 0) textColor = upColor;
            else if (ti.toadayDealVol < 0) textColor = downColor;
        }
        String text = prefix + (ti.toadayDealVol) + "\u80a1";
        float textWidth = measureText(textPaint, text);
        float textHeight = getTextHeight(textPaint);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.metallic_orange));
        // Alpha is set after setColor because setColor replaces the alpha too.
        textPaint.setAlpha(65);
        float left = ti.pointX + 10;
        float right = left + textWidth + 10;
        // Flips the box to the left of the point when it would pass the right edge: point 450,
        // text 60, width 482 gives right 530, so the box becomes 350 to 430.
        if (right > viewWidth) {
            right = ti.pointX - 20;
            left = right - 20 - textWidth;
        }

        float top = ti.pointY - 10;
        float bottom = ti.pointY + textHeight + 10;
        // Clamps the box vertically inside the view while keeping its 20 px padding.
        if (top < 0) {
            top = 2;
            bottom = textHeight + 2 + 20;
        } else if (bottom > viewHeight) {
            bottom = viewHeight - 2;
            top = bottom - 20 - textHeight;
        }
        canvas.drawRect(left, top, right, bottom, textPaint);
        textPaint.setColor(textColor);
        canvas.drawText(text, left + 10, bottom - 10, textPaint);
    }

    private void drawDealIcon(Canvas canvas, TrendInfo ti, float x, float y) {
        // No holdings means no markers.
        if (holdingStockList.size() == 0) {
            return;
        }
        loadBitmaps();

        // 1.买 2.卖 3.净买 0.没有成交
        if (ti.toadydealState == 1) {
            if (holdingBuyBitmap.getHeight() + y > this.viewHeight) {
                canvas.drawBitmap(holdingBuyRedBitmap, x - holdingBuyRedBitmap.getWidth() / 2.0F,
                        this.viewHeight - holdingBuyBitmap.getHeight() - 2, bitmapPaint);
            } else {
                canvas.drawBitmap(holdingBuyBitmap, x - holdingBuyBitmap.getWidth() / 2.0F,
                        y, bitmapPaint);
            }
        } else if (ti.toadydealState == 2) {
            if (y - holdingSellBitmap.getHeight() <= 0) {
                canvas.drawBitmap(holdingSellRedBitmap, x - holdingSellRedBitmap.getWidth() / 2.0F,
                        y + 2, bitmapPaint);
            } else {
                canvas.drawBitmap(holdingSellBitmap, x - holdingSellBitmap.getWidth() / 2.0F,
                        y - holdingSellBitmap.getHeight(), bitmapPaint);
            }
        } else if (ti.toadydealState == 3) {
            if (y - holdingTRedBitmap.getHeight() <= 0) {
                canvas.drawBitmap(holdingTRedBitmap, x - holdingTRedBitmap.getWidth() / 2.0F,
                        y + 2, bitmapPaint);
            } else {
                canvas.drawBitmap(holdingTBitmap, x - holdingTBitmap.getWidth() / 2.0F,
                        y - holdingTBitmap.getHeight(), bitmapPaint);
            }
        }
    }

    /**
     * Sums the matching trades into the point's state and volume. A buy and a sell in the same
     * minute give state 3 with net volume buy minus sell. Example: buy 300, sell 100 gives 200.
     * Volume and state are reset on each pass.
     */
    private void accumulateDeals(TrendInfo ti) {
        // holdingStockList  成交 需要叠加标注
        if (holdingStockList == null) {
            return;
        }
        // loadKLineHoldings and onTrendHoldingsLoaded both run this over the same points, so
        // clearing first prevents double counting.
        ti.toadayDealVol = 0;
        ti.toadydealState = 0;
        for (HoldingStockResp hsr : holdingStockList) {
            // A trade matches when its time string contains the point's time; any type other than
            // 1 counts as a sell.
            if (hsr.hsCjTime.contains(ti.hqTime)) {
                if (hsr.hsTradeType == 1) {
                    if (ti.toadydealState == 0) {
                        ti.toadydealState = 1;
                        ti.toadayDealVol += hsr.hsCjl;
                    } else if (ti.toadydealState == 2) {
                        ti.toadydealState = 3;
                        ti.toadayDealVol = hsr.hsCjl - ti.toadayDealVol;
                    } else if (ti.toadydealState == 3) {
                        ti.toadayDealVol += hsr.hsCjl;
                    } else {
                        ti.toadydealState = 1;
                        ti.toadayDealVol += hsr.hsCjl;
                    }
                } else {
                    if (ti.toadydealState == 0) {
                        ti.toadydealState = 2;
                        ti.toadayDealVol += hsr.hsCjl;
                    } else if (ti.toadydealState == 1) {
                        ti.toadydealState = 3;
                        ti.toadayDealVol -= hsr.hsCjl;
                    } else if (ti.toadydealState == 3) {
                        ti.toadayDealVol -= hsr.hsCjl;
                    } else {
                        ti.toadydealState = 2;
                        ti.toadayDealVol += hsr.hsCjl;
                    }
                }
            }
        }
    }

    @Override
    protected void onTrendHoldingsLoaded() {
        super.onTrendHoldingsLoaded();
        if (trendData == null) {
            return;
        }
        // Recomputes trade states once holdings arrive; price levels stay as they were.
        for (TrendInfo ti : trendData.mTrendInfos) {
            accumulateDeals(ti);
        }

        invalidate();
    }
}
