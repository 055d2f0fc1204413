/*
 * Profit and loss chart for a two-stock strategy where type 6 prices and colours the legs
 * differently from the other types. setStock assigns both stocks and their reference prices, and
 * each setter makes the presenter recalculate. updateResult stores the PolicyDoubleResult, copies
 * its labels and ranges into the inherited fields, publishes a summary that also carries
 * result.title as upperText, and invalidates. onDraw paints three curves and up to two break-even
 * labels.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyTpPresenter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyTpView extends PolicyView implements IPolicyDoubleView {

    private int leftPrice;
    private int rightPrice;
    private StockInfo leftStock;
    private StockInfo rightStock;
    private int handNum = 1;
    private int type;
    private PolicyTpPresenter presenter = null;
    private PolicyDoubleResult result = null;

    public PolicyTpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new PolicyTpPresenter(this);
    }

    @Override
    public void updateResult(PolicyDoubleResult result) {
        this.result = result;
        this.xLabels.clear();
        this.xLabels.addAll(result.priceLabels);
        this.yLabels.clear();
        this.yLabels.addAll(result.labels);
        this.minX = this.result.lowerPrice;
        this.maxX = this.result.upperPrice;
        this.maxY = this.result.yAxisTop;
        this.rangeY = this.result.stepValue;
        showResult.title = result.currentPriceText; // 盈亏平衡点
        // Among these views only this one fills upperText; it holds the second break-even text
        // that drawAxes also draws at its end.
        showResult.upperText = result.title;
        showResult.lowerText = result.maxProfit;
        showResult.note = result.maxLoss;
        L.e("PolicyTpView mShowResult bigLoss: " + showResult.note);
        if (resultListener != null) {
            resultListener.onResult(showResult);
        }
        invalidate();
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
    public StockInfo getLeftStock() {
        return leftStock;
    }

    @Override
    public int getRightPrice() {
        return rightPrice;
    }

    @Override
    public StockInfo getRightStock() {
        return rightStock;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawAxes dereferences result throughout, so this null check must stay before the call.
        if (result == null) {
            return;
        }
        drawAxes(canvas);
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        presenter.calculate();
    }

    public void setLeftPrice(int leftPrice) {
        this.leftPrice = leftPrice;
        presenter.calculate();
    }

    public void setRightPrice(int rightPrice) {
        this.rightPrice = rightPrice;
        presenter.calculate();
    }

    public void setStock(StockInfo left, StockInfo right, int type) {
        this.leftStock = left;
        this.rightStock = right;
        this.type = type;
        // Type 6 takes both reference prices with true; any other type takes both with false.
        if(type == 6) {
            this.leftPrice = PriceUtils.getReferencePrice(left, true);
            this.rightPrice = PriceUtils.getReferencePrice(right,true);
        } else {
            this.leftPrice = PriceUtils.getReferencePrice(left, false);
            this.rightPrice = PriceUtils.getReferencePrice(right, false);
        }
        presenter.calculate();
    }


    private void drawAxes(Canvas canvas) {
        // The profit and loss curves share one colour: price-up for type 6, price-down otherwise.
        int leftColor = 0;
        if(type == 6) {
            leftColor = resources.getColor(R.color.ql_price_up);
        } else {
            leftColor = resources.getColor(R.color.ql_price_down);
        }
        int rightColor = 0;
        // For type 7 a positive lineCount is checked first and gives price-up; if lineCount is not
        // positive and axisScale is negative, it is price-down. Type 7 falling through both gets
        // price-up, like every type besides 6; type 6 gets price-down.
        if(type == 7 && result.lineCount > 0) {
            rightColor = resources.getColor(R.color.ql_price_up);
        } else if(type == 7 && result.axisScale < 0) {
            rightColor = resources.getColor(R.color.ql_price_down);
        } else if(type == 6){
            rightColor = resources.getColor(R.color.ql_price_down);
        } else {
            rightColor = resources.getColor(R.color.ql_price_up);
        }
        Paint paint = getFillPaint();
        paint.setColor(leftColor);
        drawCurve(canvas, paint, result.profitPoints);
        paint.setColor(leftColor);
        drawCurve(canvas, paint, result.lossPoints);
        paint.setColor(rightColor);
        // extraValues is drawn last, in the right-leg colour.
        drawCurve(canvas, paint, result.extraValues);
        if(!TextUtils.isEmpty(result.currentPriceText)) {
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            float x = 0.f;
            // Type 6 places the first label at the break-even x; other types pin it to the plot's
            // left edge, drawn starting at that x.
            if(type == 6) {
                x = leftMargin + 2 + plotWidth / (maxX - minX) * (result.currentPrice - minX);
            } else {
                x = leftMargin + 2;
            }
            float y = topMargin + plotHeight / rangeY * maxY;
            String text = "盈亏平衡点:" + result.currentPriceText;
            canvas.drawText(text, x, y - 8, paint);
        }
        if(TextUtils.isEmpty(result.title)) {
            return;
        }
        paint.setColor(resources.getColor(R.color.ql_text_main));
        paint.setTextSize(28);
        float x = 0.f;
        // For type 6 the second label is anchored at the plot's right edge. Otherwise pointCount
        // is mapped like a price: minX 10, maxX 30, pointCount 20 and plotWidth 400 give
        // leftMargin + 2 + 200.
        if(type == 6) {
            x = leftMargin + 2 + plotWidth;
        } else {
            x = leftMargin + 2 + plotWidth / (maxX - minX) * (result.pointCount - minX);
        }
        String text = "盈亏平衡点:" + result.title;
        // One text height below the first label's line (which sits at y - 8), so the two labels
        // stack rather than overlap.
        float y = topMargin + plotHeight / rangeY * maxY + getTextHeight(paint);
        // Shifted left by its own width plus a further 10 pixels, so it ends short of the anchor
        // x.
        canvas.drawText(text, x - measureTextWidth(paint,text) - 10, y, paint);
    }
}
