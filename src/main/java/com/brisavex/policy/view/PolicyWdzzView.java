/*
 * Shows a two-stock chart for a PolicyWdzzPresenter. Setters for stocks, prices and hand count
 * store the value and ask the presenter to recalculate. The presenter receives this view and reads
 * inputs through the IPolicyDoubleView getters. Results come back through updateResult, which
 * loads labels, axis bounds and summary texts, notifies the listener and invalidates. onDraw fills
 * the curves and positions two break-even labels using pointCount and currentPrice as case
 * switches.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyWdzzPresenter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyWdzzView extends PolicyView implements IPolicyDoubleView {
    private StockInfo leftStock = null;
    private StockInfo rightStock = null;
    private PolicyDoubleResult doubleResult = null;
    private int handNum = 1;
    private int leftPrice;
    private int rightPrice;
    private PolicyWdzzPresenter presenter;

    public PolicyWdzzView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new PolicyWdzzPresenter(this);
    }

    /**
     * 画盈亏曲线及盈亏平衡点
     *
     * @param canvas
     */
    private void drawAxes(Canvas canvas) {
        Paint paintYellow = getFillPaint();
        paintYellow.setColor(resources.getColor(R.color.ql_price_down));
        // Profit points fill in the price-down colour and loss points in price-up. extraValues are
        // filled last, again in price-down.
        drawCurve(canvas, paintYellow, doubleResult.profitPoints);

        paintYellow.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paintYellow, doubleResult.lossPoints);

        paintYellow.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paintYellow, doubleResult.extraValues);
        // 盈亏平衡点
        String title;
        if (!TextUtils.isEmpty(doubleResult.currentPriceText)) {
            title = "盈亏平衡点:" + doubleResult.currentPriceText;
            paintYellow.setColor(resources.getColor(R.color.ql_text_main));
            paintYellow.setTextSize(28);
            // Starts at the plot's left edge. Only when pointCount is 0 does it move right to the
            // mapped X of currentPrice.
            float labelX = leftMargin + 2;
            float labelY;
            if (doubleResult.pointCount == 0) {
                L.i("---------只有盈亏平衡点1---------");
                labelX += plotWidth / (maxX - minX)
                        * (doubleResult.currentPrice - minX);
                // Both branches put the baseline on the zero line, since maxY - 0 is the Y value 0
                // mapped to pixels.
                labelY = topMargin + plotHeight / rangeY * maxY;
            } else {
                labelY = topMargin + plotHeight / rangeY * maxY;
            }
            canvas.drawText(title, labelX, labelY, paintYellow);
        }

        // 第二个盈亏平衡点
        if (!TextUtils.isEmpty(doubleResult.title)) {
            float labelX;
            float labelY;
            title = "盈亏平衡点:" + doubleResult.title;
            paintYellow.setColor(resources.getColor(R.color.ql_text_main));
            paintYellow.setTextSize(28);
            // When currentPrice is 0, pointCount is mapped onto the X axis like a price. Otherwise
            // the label is right-aligned to the plot's right edge and dropped one text height
            // below the zero line.
            if (doubleResult.currentPrice == 0) {
                L.i("---------只有盈亏平衡点2---------");
                labelX = leftMargin + 2 + plotWidth / (maxX - minX)
                        * (doubleResult.pointCount - minX);
                labelY = topMargin + plotHeight / rangeY * maxY;
            } else {
                labelX = leftMargin + 2 + plotWidth - measureTextWidth(paintYellow, title);
                labelY = topMargin + plotHeight / rangeY * maxY + getTextHeight(paintYellow);
            }
            canvas.drawText(title, labelX, labelY, paintYellow);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips curve drawing until the first result arrives, because drawAxes reads
        // doubleResult's fields.
        if (doubleResult == null) return;
        drawAxes(canvas);
    }

    public void setLeftPrice(int leftPrice) {
        this.leftPrice = leftPrice;
        presenter.calculate();
    }

    public void setRightPrice(int rightPrice) {
        this.rightPrice = rightPrice;
        presenter.calculate();
    }

    public void setStock(StockInfo leftStock, StockInfo rightStock) {
        this.leftStock = leftStock;
        this.rightStock = rightStock;

        // Any custom prices set earlier are replaced by each stock's reference price, so set them
        // after calling this.
        this.leftPrice = PriceUtils.getReferencePrice(leftStock, true);
        this.rightPrice = PriceUtils.getReferencePrice(rightStock, false);
        presenter.calculate();
    }

    public void setHandNum(int num) {
        this.handNum = num;
        presenter.calculate();
    }

    @Override
    public void updateResult(PolicyDoubleResult doubleResult) {
        this.doubleResult = doubleResult; // 需要显示的值
        // Labels are replaced, not appended, so an earlier result's axis text disappears.
        xLabels.clear();
        xLabels.addAll(doubleResult.priceLabels);
        yLabels.clear();
        yLabels.addAll(doubleResult.labels);
        maxX = this.doubleResult.upperPrice;
        minX = this.doubleResult.lowerPrice;
        maxY = this.doubleResult.yAxisTop;
        rangeY = this.doubleResult.stepValue;
        // currentPriceText fills title, title fills upperText, maxProfit fills lowerText and
        // maxLoss fills note.
        showResult.title = doubleResult.currentPriceText;
        showResult.upperText = doubleResult.title;
        showResult.lowerText = doubleResult.maxProfit;
        showResult.note = doubleResult.maxLoss;
        L.e("PolicyWdzzView mShowResult bigLoss: " + showResult.note);
        // Listener notification happens synchronously here. The chart redraws later, after
        // invalidate schedules onDraw.
        if (resultListener != null) resultListener.onResult(showResult);
        invalidate();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    @Override
    public int getLeftPrice() {
        return leftPrice;
    }

    @Override
    public int getRightPrice() {
        return rightPrice;
    }

    @Override
    public StockInfo getLeftStock() {
        return leftStock;
    }

    @Override
    public StockInfo getRightStock() {
        return rightStock;
    }

}
