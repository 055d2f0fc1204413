/*
 * Shows a two-stock chart from a PolicyWzzzPresenter's results. Each setter records an input and
 * triggers presenter.calculate(). The presenter is built with this view, whose IPolicyDoubleView
 * getters supply stocks, prices and hand count. updateResult loads labels and axis bounds, hands
 * summary texts to the listener and invalidates. onDraw fills the curves and places two break-even
 * labels, choosing positions by whether pointCount or currentPrice is zero.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyWzzzPresenter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyWzzzView extends PolicyView implements IPolicyDoubleView {
    private StockInfo leftStock = null;
    private StockInfo rightStock = null;
    private PolicyDoubleResult doubleResult = null;
    private int handNum = 1;
    private int leftPrice;
    private int rightPrice;
    private PolicyWzzzPresenter presenter;

    public PolicyWzzzView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new PolicyWzzzPresenter(this);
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
        // filled in price-down.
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
            float labelX;
            float labelY;
            // With pointCount 0, the label ends at currentPrice's mapped X, 8px above the zero
            // line. Otherwise it is right-aligned to the plot's right edge, one text height below
            // the zero line.
            if (doubleResult.pointCount == 0) {
                L.i("---------只有盈亏平衡点1---------");
                labelX = leftMargin + 2 + plotWidth / (maxX - minX)
                        * (doubleResult.currentPrice - minX)
                        - measureTextWidth(paintYellow, title);
                // maxY - 0 maps Y value 0. With plotHeight 400, rangeY 100 and maxY 50, the zero
                // line is topMargin + 200.
                labelY = topMargin + plotHeight / rangeY * (0 + maxY) - 8;
            } else {
                labelX = leftMargin + 2 + plotWidth
                        - measureTextWidth(paintYellow, title);
                labelY = topMargin + plotHeight / rangeY * (0 + maxY)
                        + getTextHeight(paintYellow);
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
            // With currentPrice 0, the label ends at pointCount's X, mapped like a price.
            // Otherwise it starts there. Both sit on the zero line.
            if (doubleResult.currentPrice == 0) {
                L.i("---------只有盈亏平衡点2---------");
                labelX = leftMargin + 2 + plotWidth / (maxX - minX)
                        * (doubleResult.pointCount - minX)
                        - measureTextWidth(paintYellow, title);
                labelY = topMargin + plotHeight / rangeY * (0 + maxY);
            } else {
                labelX = leftMargin + 2 + plotWidth / (maxX - minX)
                        * (doubleResult.pointCount - minX);
                labelY = topMargin + plotHeight / rangeY * (0 + maxY);
            }
            canvas.drawText(title, labelX, labelY, paintYellow);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Waits for the first result, because drawAxes dereferences doubleResult.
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

        // Each stock's reference price replaces any price set before, so call this before custom
        // price setters.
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
        // Replacing the label lists keeps stale axis text from an earlier result off the chart.
        xLabels.clear();
        xLabels.addAll(doubleResult.priceLabels);
        yLabels.clear();
        yLabels.addAll(doubleResult.labels);
        // Upper and lower prices bound the X mapping. yAxisTop and stepValue set the top Y value
        // and the Y span used to scale plotHeight.
        maxX = this.doubleResult.upperPrice;
        minX = this.doubleResult.lowerPrice;
        maxY = this.doubleResult.yAxisTop;
        rangeY = this.doubleResult.stepValue;
        // currentPriceText becomes title, title becomes upperText, maxProfit becomes lowerText and
        // maxLoss becomes note.
        showResult.title = doubleResult.currentPriceText;
        showResult.upperText = doubleResult.title;
        showResult.lowerText = doubleResult.maxProfit;
        showResult.note = doubleResult.maxLoss;
        L.e("PolicyWzzzView mShowResult bigLoss: " + showResult.note);
        // The listener is called before invalidate, so it runs before the chart redraws with the
        // new data.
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
