/*
 * Profit-and-loss chart for one stock plus a cost price (cbj). Each setter stores its input and
 * asks the presenter to recalculate. The presenter hands a PolicyResult back through updateResult,
 * which copies labels and axis ranges into the inherited chart fields, notifies the listener and
 * requests a redraw. onDraw then paints the profit and loss curves and a break-even label from
 * that stored result.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyBdmcPresenter;
import com.brisavex.policy.Presenter.PolicyResult;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyBdmcView extends PolicyView implements IPolicyQxView {
    private StockInfo stock = null;
    private int handNum = 1;
    private int price;
    private String cbj = null;
    /**
     * Initialised right after the super constructor returns, so it exists before any setter can
     * run; it is handed this view through the IPolicyQxView contract.
     */
    private final PolicyBdmcPresenter presenter = new PolicyBdmcPresenter(this);
    private PolicyResult result;

    public PolicyBdmcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateResult(PolicyResult result) {
        this.result = result;
        // Lists are cleared before refilling, so a recalculation replaces the previous labels
        // rather than appending to them.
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
        L.e("PolicyBdmcView mShowResult bigLoss: " + showResult.note);
        if (resultListener != null) {
            resultListener.onResult(showResult);
        }
        invalidate();
    }

    @Override
    public String getCbj() {
        return cbj;
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    @Override
    public int getPrice() {
        return price;
    }


    @Override
    public StockInfo getStock() {
        return stock;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing beyond the base chart is drawn until the presenter has delivered a first result.
        if (result == null) {
            return;
        }
        Paint paint = getFillPaint();
        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paint, result.profitPoints);
        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paint, result.lossPoints);
        if(!TextUtils.isEmpty(result.currentPriceText)) {
            // Maps the break-even price linearly onto the plot: with minX 100, maxX 200,
            // currentPrice 150, plotWidth 800 and leftMargin 100, x is 100 + 2 + 8 * 50 = 502.
            float x = leftMargin + 2 + plotWidth / (maxX - minX) * (result.currentPrice - minX);
            float y = topMargin + plotHeight / rangeY * maxY;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            String text = "盈亏平衡点:" + result.currentPriceText;
            // The label is shifted left by its own width so that it ends at the break-even x, 8
            // pixels above y.
            canvas.drawText(text, x - measureTextWidth(paint,text), y - 8, paint);
        }
    }

    /**
     * 期权成本价
     */
    public void setCbj(String cbj) {
        this.cbj = cbj;
        this.presenter.calculate();
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        this.presenter.calculate();
    }

    public void setPrice(int price) {
        this.price = price;
        this.presenter.calculate();
    }

    public void setStock(StockInfo stock) {
        this.stock = stock;
        // The stock's reference price replaces any price set earlier, so a custom price must be
        // set after the stock.
        this.price = PriceUtils.getReferencePrice(stock,false);
        this.presenter.calculate();
    }
}
