/*
 * Profit and loss chart for a single stock whose type code picks one of two presenters: types 2
 * and 3 use PolicyDzDdPresenter, all other types use PolicyBdBzPresenter. setStock stores the
 * stock and type and, for types 2 to 5, applies a reference price. setHandNum and setPrice both
 * route through layoutChart to recalculate. The chosen presenter answers via updateResult, which
 * feeds the inherited axis fields and the listener, and onDraw paints the stored result.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyBdBzPresenter;
import com.brisavex.policy.Presenter.PolicyDzDdPresenter;
import com.brisavex.policy.Presenter.PolicyResult;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyOneLegView extends PolicyView implements IPolicyView {

    private PolicyDzDdPresenter dzddPresenter = null;
    private PolicyBdBzPresenter bdbzPresenter = null;
    private StockInfo stock = null;
    /**
     * Starts at -1, so any recalculation before setStock goes to the PolicyBdBzPresenter branch.
     */
    private int type = -1;
    private int handNum = 1;
    private PolicyResult result;
    private int price = 0;

    public PolicyOneLegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both presenters are built up front; only the one layoutChart picks for the current type
        // runs.
        dzddPresenter = new PolicyDzDdPresenter(this);
        bdbzPresenter = new PolicyBdBzPresenter(this);
    }

    @Override
    public void updateResult(PolicyResult result) {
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
        L.e("PolicyOneLegView mShowResult bigLoss: " + showResult.note);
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
    public int getPrice() {
        return price;
    }

    @Override
    public StockInfo getStock() {
        return stock;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (result == null) {
            return;
        }
        Paint paint = getFillPaint();
        // Profit uses the price-up colour and loss the price-down colour here, the reverse of
        // PolicyBdmcView.
        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paint, result.profitPoints);
        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paint, result.lossPoints);
        if(!TextUtils.isEmpty(result.currentPriceText)) {
            float x = leftMargin + 2 + plotWidth / (maxX - minX) * ( result.currentPrice - minX);
            float y = topMargin + plotHeight / rangeY * maxY;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            String text = "盈亏平衡点:" + result.currentPriceText;
            // Types 2 and 4 shift the label left by its width so it ends at the break-even x;
            // other types start it there.
            if(type == 2 || type == 4) {
                canvas.drawText(text, x - measureTextWidth(paint,text), y - 8, paint);
            } else {
                canvas.drawText(text, x, y - 8, paint);
            }
        }
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        layoutChart();
    }


    public void setPrice(int price) {
        this.price = price;
        layoutChart();
    }


    public void setStock(StockInfo info, int type) {
        this.stock = info;
        this.type = type;
        // Only types 2 to 5 set a price; any other type stores the stock and type without
        // triggering a recalculation.
        if(type == 2 || type == 3) {
            this.setPrice(PriceUtils.getReferencePrice(info,true));
        } else if(type == 4 || type == 5) {
            this.setPrice(PriceUtils.getReferencePrice(info,false));
        }
    }

    /**
     * Despite its name it does no layout; it only dispatches the recalculation by type.
     */
    private void layoutChart() {
        if(this.type == 2 || type == 3) {
            dzddPresenter.calculate();
        } else {
            bdbzPresenter.calculate();
        }
    }
}
