/*
 * Profit and loss chart for a two-stock strategy whose leg pricing depends on a type code, with
 * type 12 handled separately. setStock sets both stocks and their default prices, and each setter
 * then asks the presenter to recalculate. The presenter's PolicyDoubleResult arrives in
 * updateResult, which copies labels and axis ranges into the inherited fields, informs the
 * listener and invalidates. onDraw paints the curves and the break-even label from the stored
 * result.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyNZDPreseter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyNzdView extends PolicyView implements IPolicyDoubleView {

    private int leftPrice;
    private int rightPrice;
    private StockInfo leftStock;
    private StockInfo rightStock;
    private int handNum = 1;
    private int type;
    private PolicyNZDPreseter presenter = null;
    private PolicyDoubleResult result = null;

    public PolicyNzdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created in the constructor rather than at the field, so it is null only while the super
        // constructor runs.
        presenter = new PolicyNZDPreseter(this);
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
        showResult.lowerText = result.maxProfit;
        showResult.note = result.maxLoss;
        L.e("PolicyNzdView mShowResult bigLoss: " + showResult.note);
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
        // Delegates to this class's private drawAxes, which paints the curves after the base
        // drawing done by super.onDraw.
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
        // Type 12 takes the left leg's reference price with true and the right leg's with false;
        // every other type swaps the flags.
        if(type == 12) {
            this.leftPrice = PriceUtils.getReferencePrice(left,true);
            this.rightPrice = PriceUtils.getReferencePrice(right,false);
        } else {
            this.leftPrice = PriceUtils.getReferencePrice(left,false);
            this.rightPrice = PriceUtils.getReferencePrice(right,true);
        }
        presenter.calculate();
    }


    private void drawAxes(Canvas canvas) {
        // Returns until a result has been delivered, so only the base chart shows.
        if (result == null) {
            return;
        }
        Paint paint = getFillPaint();
        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paint, result.profitPoints);
        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paint, result.lossPoints);
        if(!TextUtils.isEmpty(result.currentPriceText)) {
            // Reads the range straight from result; updateResult copied the same values into minX
            // and maxX. Example: lowerPrice 200, upperPrice 400, currentPrice 250 and plotWidth
            // 400 give an offset of 2 + 2 * 50 = 102 past leftMargin.
            float x = leftMargin + 2 + plotWidth / (result.upperPrice - result.lowerPrice) * (result.currentPrice - result.lowerPrice);
            // With plotHeight 500, stepValue 10 and yAxisTop 4, y is topMargin + 200.
            float y = topMargin + plotHeight / result.stepValue * result.yAxisTop;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            String text = "盈亏平衡点:" + result.currentPriceText;
            // Type 12 shifts the label left by its width so it ends at the break-even x; other
            // types start it there.
            if(type == 12) {
                canvas.drawText(text, x - measureTextWidth(paint,text), y - 8, paint);
            } else {
                canvas.drawText(text, x, y - 8, paint);
            }
        }
    }


}
