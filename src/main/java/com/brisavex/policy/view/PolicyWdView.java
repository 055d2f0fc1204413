/*
 * Shows a two-stock chart by passing user inputs to a PolicyWdPresenter and drawing the result it
 * delivers through updateResult. Each setter stores an input and calls presenter.calculate(). The
 * presenter is constructed with this view, whose IPolicyDoubleView getters expose the stocks,
 * prices and hand count. updateResult copies labels and axis bounds into the inherited fields and
 * forwards summary texts to the listener. onDraw then fills the curves and places up to two
 * break-even labels.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyWdPresenter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyWdView extends PolicyView implements IPolicyDoubleView {
    private StockInfo leftStock = null;
    private StockInfo rightStock = null;
    private PolicyDoubleResult doubleResult = null;
    /**
     * Defaults to 1 until setHandNum is called.
     */
    private int handNum = 1;
    private int leftPrice;
    private int rightPrice;
    private PolicyWdPresenter presenter;

    public PolicyWdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new PolicyWdPresenter(this);
    }

    /**
     * 画盈亏曲线及盈亏平衡点
     *
     * @param canvas
     */
    private void drawAxes(Canvas canvas) {
        Paint paintYellow = getFillPaint();
        paintYellow.setColor(resources.getColor(R.color.ql_price_down));
        // Profit points use the price-down colour and loss points the price-up colour. extraValues
        // reuse the price-down colour.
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
            // With no extra values, the label's left edge starts at the mapped X of currentPrice.
            // Otherwise it is right-aligned to end at that X and dropped one text height.
            if (doubleResult.extraValues.size() == 0) {
                labelX = leftMargin + 2 + plotWidth / (maxX - minX)
                        * (doubleResult.currentPrice - minX);
                // maxY - 0 maps Y value 0, so the label sits on the zero line. With plotHeight
                // 400, rangeY 100 and maxY 50, that is topMargin + 200.
                labelY = topMargin + plotHeight / rangeY * (0 + maxY);
            } else {
                labelX = leftMargin + 2 + plotWidth / (maxX - minX)
                        * (doubleResult.currentPrice - minX)
                        - measureTextWidth(paintYellow, title);
                labelY = topMargin + plotHeight / rangeY * (0 + maxY) + getTextHeight(paintYellow);
            }
            canvas.drawText(title, labelX, labelY - 8, paintYellow);
        }

        // 第二个盈亏平衡点
        if (!TextUtils.isEmpty(doubleResult.title)) {
            // The second label always starts at the plot's left edge, 10px above the zero line.
            float labelX = leftMargin + 2;
            float labelY = topMargin + plotHeight / rangeY * (0 + maxY);
            title = "盈亏平衡点:" + doubleResult.title;
            paintYellow.setColor(resources.getColor(R.color.ql_text_main));
            paintYellow.setTextSize(28);
            canvas.drawText(title, labelX, labelY - 10, paintYellow);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing must wait for the first updateResult, because drawAxes dereferences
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

    /**
     * Overwrites any price set earlier through setLeftPrice or setRightPrice with each stock's
     * reference price. Call this before setting custom prices.
     */
    public void setStock(StockInfo leftStock, StockInfo rightStock) {
        this.leftStock = leftStock;
        this.rightStock = rightStock;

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
        // Clearing before addAll keeps labels from an earlier result from lingering.
        xLabels.clear();
        xLabels.addAll(doubleResult.priceLabels);
        yLabels.clear();
        yLabels.addAll(doubleResult.labels);
        maxX = this.doubleResult.upperPrice;
        minX = this.doubleResult.lowerPrice;
        maxY = this.doubleResult.yAxisTop;
        rangeY = this.doubleResult.stepValue;
        // Maps result fields to display slots: currentPriceText becomes title, title becomes
        // upperText, maxProfit becomes lowerText and maxLoss becomes note.
        showResult.title = doubleResult.currentPriceText;
        showResult.upperText = doubleResult.title;
        showResult.lowerText = doubleResult.maxProfit;
        showResult.note = doubleResult.maxLoss;
        L.e("PolicyWdView mShowResult bigLoss: " + showResult.note);
        // The listener is notified at once, while the chart only repaints on the next frame after
        // invalidate.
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
