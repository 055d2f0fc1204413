/*
 * Builds the chart data for a combined position in two contracts and hands it to the view.
 * calculate() reads both contracts, their costs and the lot count from the view, then finds the
 * break-even prices and picks a price window around them. It evaluates profit/loss at the window's
 * left end, at c2 and at its right end. From those three values it builds nine y-axis labels,
 * closed polygons for the profit and loss areas, and the price labels. Everything goes into one
 * PolicyDoubleResult that is created once and reused on every call.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 两个合约组合的损益图显示数据计算类
 */

public class PolicyWzPresenter {

    private static final String TAG = "PolicyWzPresenter";
    /**
     * Supplies both contracts, costs and lot count, and receives the finished result.
     */
    private final IPolicyDoubleView view;
    /**
     * Created once and refilled by each calculate() call, so the view always gets this same
     * instance.
     */
    private final PolicyDoubleResult result;//显示结果数据
    /**
     * Set in every labelling branch before it is read at the end; it decides whether break-even
     * texts are filled in.
     */
    private boolean hasYkph = false;//是否显示盈亏平衡点

    public PolicyWzPresenter(IPolicyDoubleView view) {
        this.view = view;
        result = new PolicyDoubleResult();
    }

    /**
     * Reads every input fresh from the view on each call; it can be called again after any input
     * changes.
     */
    public void calculate(){
        StockInfo stock1 = view.getLeftStock();//合约1
        StockInfo stock2 = view.getRightStock();//合约2
        // Without both contracts nothing is computed, and the view is not updated.
        if(stock1 == null || stock2 == null) {
            return;
        }


        // Reset before any values are written, because the lists below are only appended to.
        result.clear();

        int n = view.getHandNum();     //手数
        int c1 = stock1.zxj;           //合约1最新价
        int g1 = view.getLeftPrice();  //合约1成本
        int c2 = stock2.zxj;           //合约2最新价
        int g2 = view.getRightPrice(); //合约2成本
        short UNIT1 = stock1.VOLUNIT;    //合约1乘数
        short UNIT2 = stock2.VOLUNIT;    //合约2乘数

        /**合约1及合约2的点值*/
        float y1 = NumConverter.divide(UNIT1,Math.pow(10,stock1.priceTimes),stock1.priceTimes);
        // Point value per price unit: the multiplier divided by 10^priceTimes, passed through
        // NumConverter.divide with priceTimes as the last argument.
        float y2 = NumConverter.divide(UNIT2,Math.pow(10,stock2.priceTimes),stock2.priceTimes);
        L.i(TAG," UNIT1:" + UNIT1 + " UNIT2:" + UNIT2);
        L.i(TAG,"C1:" + g1 + " C2:"+ g2 + " y1:" + y1 + " y2:" + y2 );

        int minX,maxX,midX;//minX最左端合约价,maxX最右端合约价,midX[minX,maxX]中间价
        // Different multipliers give two break-even formulas; equal multipliers use the simpler
        // one in the else branch.
        if(UNIT1 != UNIT2) {
            result.currentPrice = Math.round(c1 + g1 - g2 * y2/y1);//盈亏平衡=C1+G1-G2*(y2/y1)
            // Example: c1=100, g1=20, c2=140, g2=10, y1=10, y2=5 gives
            // currentPrice=100+20-10*0.5=115 and pointCount=(120*10-150*5)/(10-5)=90.
            result.pointCount = Math.round(((c1+g1)*y1 - (c2+g2)*y2)/(y1-y2));//盈亏平衡2=((C1+G1)*y1 - (C2+G2)*y2)/(y1-y2)
            L.i(TAG,"ykph:" + result.currentPrice + "  ykph2:" + result.pointCount );
            // Uses strict bounds, so a currentPrice equal to c1 or c2 counts as inside and falls
            // to the next branch.
            if(result.pointCount < result.currentPrice && (result.currentPrice < c1 || result.currentPrice > c2)) {  //平衡价不在两者之间
                minX = c1;
                midX = Math.round((c1+c2)/2f);
                maxX = c2;
            } else if(result.pointCount < result.currentPrice) {//盈亏平衡2<盈亏平衡
                midX = result.currentPrice;
                // Mirrors the farther of c1 and c2 about currentPrice, so the window is symmetric
                // and contains both. With the numbers above, 15<=25 gives minX=2*115-140=90 and
                // maxX=140.
                if(Math.abs(result.currentPrice-c1) <= Math.abs(result.currentPrice-c2)) {
                    minX = 2 * result.currentPrice - c2;
                    maxX = c2;
                } else {
                    minX = c1;
                    maxX = 2 * result.currentPrice - c1;
                }
            } else {
                // Here pointCount>=currentPrice, and the window is anchored at c1 and runs to or
                // around pointCount.
                minX = c1;
                if(result.currentPrice >= c1 && result.currentPrice <= c2) {
                    midX = Math.round((c1 + result.pointCount)/2f);
                    maxX = result.pointCount;
                } else {
                    midX = result.pointCount;
                    maxX = 2 * result.pointCount - c1;
                }
            }
        } else {
            // Example: c1=100, g1=20, g2=10 gives 110. With c2=140 that lies inside (100,140) and
            // is closer to c1, so minX=80, midX=110, maxX=140.
            result.currentPrice = c1 + g1 - g2;
            L.i(TAG,"ykph:" + result.currentPrice);
            // Exclusive bounds here: a break-even exactly at c1 or c2 gets the plain c1..c2
            // window.
            if(result.currentPrice <= c1 || result.currentPrice >= c2) {//盈亏平衡点不在C1-C2之间
                minX = c1;
                midX = Math.round((c1+c2)/2f);
                maxX = c2;
            } else {
                // On a tie, c2 is mirrored.
                if(Math.abs(result.currentPrice-c1) <= Math.abs(result.currentPrice-c2)) {
                    minX = 2 * result.currentPrice - c2;
                    midX = result.currentPrice;
                    maxX = c2;
                } else {
                    minX = c1;
                    midX = result.currentPrice;
                    maxX = 2 * result.currentPrice - c1;
                }
            }
        }

        // Extends each side by half the gap between midX and its end: minX=80, midX=110, maxX=140
        // give upperPrice=170 and lowerPrice=50.
        result.upperPrice = 2 * maxX - midX;
        result.lowerPrice = 2 * minX - midX;
        L.i(TAG,"maxX:" + result.upperPrice);
        // syz1 does not depend on price, so the left part of the curve is flat. That is why the
        // left polygons run level to c1 or minX. Example: n=1, g1=20, y1=10, g2=10, y2=5 gives
        // -150.
        float syz1 = (n*(g2 * y2 - g1 * y1));  //左端损益
        float syz2 = (n*((c2 - c1 - g1) * y1 + g2 * y2));  //股价为c2时的损益
        float syz3 = (n*((result.upperPrice - c1 - g1) * y1 + (g2 + c2 - result.upperPrice) * y2));  //右端损益
        // axisScale holds the rounded right-end value, lineCount the left-end value and msyz3 the
        // value at c2. These three drive every branch below.
        result.axisScale = Math.round(syz3);
        result.lineCount = Math.round(syz1);
        int msyz3 = Math.round(syz2);
        L.i(TAG,"SyzMax:" + result.axisScale + " syzMin:" + result.lineCount + " MaxX--Syz:" + msyz3);

        // The texts use the unrounded values with two decimals, HALF_UP; if no value is above
        // zero, the profit text is "0.00".
        float bigSyz = Math.max(Math.max(syz1,syz2),syz3);
        if(bigSyz <= 0 ) {
            result.maxProfit = "0.00";
        } else {
            result.maxProfit = BigDecimal.valueOf(bigSyz).setScale(2, RoundingMode.HALF_UP).toString();
        }
        // Likewise, if no value is below zero, the loss text is "0.00".
        float bigLoss = Math.min(Math.min(syz1,syz2),syz3);
        if(bigLoss >= 0 ) {
            result.maxLoss = "0.00";
        } else {
            result.maxLoss = BigDecimal.valueOf(bigLoss).setScale(2, RoundingMode.HALF_UP).toString();
            L.e(TAG,"mShowResult bigLoss: " + result.maxLoss);
        }

        int nStepCount;
        float stepValue = 0;
        // The first label is the axis title. Each branch below adds exactly nine numeric labels
        // after it.
        result.labels.clear();
        result.labels.add("损益值");
        // Example: msyz3=800, lineCount=0 gives step 100. The labels are "800" then 700 down to 0,
        // and yAxisTop is 900.
        if(msyz3 > 0 && result.axisScale > 0 && result.lineCount >= 0) {//全红
            hasYkph = false;
            L.i(TAG,"----------全为红-------------");
            nStepCount = 7;
            result.labels.add(String.valueOf(msyz3));
            stepValue = (Math.abs(msyz3) + Math.abs(result.lineCount))/8f;
            for(; nStepCount >= 0; nStepCount--) {
                result.labels.add(BigDecimal.valueOf(stepValue * nStepCount).setScale(0, RoundingMode.HALF_UP).toString());
            }
            // Closed polygon: it starts and ends at (lowerPrice, lineCount) and runs along the
            // curve, then back along zero.
            result.profitPoints.add(new PolicyValue(result.lowerPrice,result.lineCount));
            result.profitPoints.add(new PolicyValue(minX,result.lineCount));
            result.profitPoints.add(new PolicyValue(maxX,msyz3));
            result.profitPoints.add(new PolicyValue(result.upperPrice,result.axisScale));
            result.profitPoints.add(new PolicyValue(result.upperPrice,0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice,0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice,result.lineCount));
            result.yAxisTop= BigDecimal.valueOf(9 * stepValue).setScale(0, RoundingMode.HALF_UP).intValue();
        } else if(msyz3 > 0 && result.axisScale > 0 && result.lineCount < 0) {//左下坐标(0)负,右正
            hasYkph = true;
            L.i(TAG, "----------左绿右红-------------");
            stepValue = NumConverter.FloatDecimal((Math.abs(result.lineCount) + Math.abs(msyz3)), 8,1);
            /*绿的占位   四格   -320（-320/80）    为 4*/
            nStepCount = Math.round(Math.abs(result.lineCount)/stepValue);
            if(nStepCount == 8) {
                nStepCount = 7;
            } else if(nStepCount == 0) {
                nStepCount = 1;
            }
            // The step is recomputed as the larger of what the positive side needs over 8-n cells
            // and what the negative side needs over n cells, so both extremes fit.
            float redStep = NumConverter.FloatDecimal(msyz3, 8 - nStepCount, 1);
            stepValue = Math.max(NumConverter.FloatDecimal(Math.abs(result.lineCount), nStepCount, 1), redStep);
            // Nine labels from (8-n)*step down to -n*step; for example, n=4 and step 80 give 320
            // down to -320, with 0 in the middle.
            for(int count = 8 - nStepCount; count >= -nStepCount; count--) {
                result.labels.add(BigDecimal.valueOf(stepValue * count).setScale(0, RoundingMode.HALF_UP).toString());
            }
            // The loss area runs from lowerPrice to the break-even at currentPrice; the profit
            // area runs from there to upperPrice.
            result.lossPoints.add(new PolicyValue(result.lowerPrice,result.lineCount));
            result.lossPoints.add(new PolicyValue(c1,result.lineCount));
            result.lossPoints.add(new PolicyValue(result.currentPrice,0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice,0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice,result.lineCount));
            result.profitPoints.add(new PolicyValue(result.currentPrice,0));
            result.profitPoints.add(new PolicyValue(result.upperPrice,0));
            result.profitPoints.add(new PolicyValue(result.upperPrice,result.axisScale));
            result.profitPoints.add(new PolicyValue(c2,msyz3));
            result.profitPoints.add(new PolicyValue(result.currentPrice,0));//平衡点E
            // One step above the top label, for example (9-4)*80=400.
            result.yAxisTop= BigDecimal.valueOf((9 - nStepCount) * stepValue).setScale(0, RoundingMode.HALF_UP).intValue();
        } else if(result.axisScale < 0 && result.lineCount < 0 && msyz3 < 0) {//全为负（0）
            hasYkph = false;
            L.i(TAG,"----------全为绿-------------");
            nStepCount = 7;
            // Labels run from 0 down to -7*step, and lineCount itself is the bottom label.
            stepValue = Math.abs(result.lineCount)/8f;
            for(int count = 0; count >= -nStepCount; count--) {
                result.labels.add(BigDecimal.valueOf(stepValue * count).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.labels.add(String.valueOf(result.lineCount));
            result.lossPoints.add(new PolicyValue(result.lowerPrice,0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice,result.lineCount));
            result.lossPoints.add(new PolicyValue(c1,result.lineCount));
            result.lossPoints.add(new PolicyValue(c2,msyz3));
            result.lossPoints.add(new PolicyValue(result.upperPrice,result.axisScale));
            result.lossPoints.add(new PolicyValue(result.upperPrice,0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice,0));
            // The top sits one step above zero, since every value is negative.
            result.yAxisTop= BigDecimal.valueOf(stepValue).setScale(0, RoundingMode.HALF_UP).intValue();
        } else {
            // Mixed case: the sign changes twice, at currentPrice and at pointCount.
            hasYkph = true;
            L.i(TAG, "----------分3块-------------");
            // Profit at c2 but a loss at the right end; the loss extent is the right end, or the
            // deeper of both ends when the left is also negative.
            if(msyz3> 0 && result.axisScale < 0) {
                if(result.lineCount >= 0) {
                    stepValue = NumConverter.FloatDecimal((Math.abs(result.lineCount)+Math.abs(msyz3)), 8,1);
                    nStepCount = Math.round(Math.abs(result.axisScale)/stepValue);
                } else {
                    stepValue = NumConverter.FloatDecimal((Math.abs(msyz3)+Math.max(Math.abs(result.axisScale), Math.abs(result.lineCount))), 8,1);
                    nStepCount = Math.round(Math.max(Math.abs(result.axisScale),Math.abs(result.lineCount))/stepValue);
                }
                if(nStepCount == 8) {
                    nStepCount = 7;
                } else if(nStepCount == 0) {
                    nStepCount = 1;
                }
                float significantValue;
                float significantValue2;
                if(result.lineCount >= 0) {
                    significantValue = NumConverter.FloatDecimal(Math.abs(msyz3),8-nStepCount,1);
                    significantValue2 = NumConverter.FloatDecimal(Math.abs(result.axisScale),nStepCount,1);
                } else {
                    significantValue = NumConverter.FloatDecimal(Math.abs(msyz3), 8-nStepCount,1);
                    significantValue2 = NumConverter.FloatDecimal(Math.max(Math.abs(result.axisScale),Math.abs(result.lineCount)),nStepCount,1);
                }
                stepValue = Math.max(significantValue,significantValue2);
            } else {
                // In this branch the right end supplies the positive extent, and the loss cells
                // are sized from the deeper of the c2 and left-end values.
                int smallMS = Math.min(msyz3,result.lineCount);//取大亏值
                stepValue = NumConverter.FloatDecimal((Math.abs(result.axisScale) + Math.abs(smallMS)), 8,1);
                nStepCount = Math.round(Math.abs(smallMS)/stepValue);
                if(nStepCount == 8) {
                    nStepCount = 7;
                } else if(nStepCount == 0) {
                    nStepCount = 1;
                }
                float baseMS = NumConverter.FloatDecimal(Math.abs(result.axisScale),8-nStepCount,1);
                float smallMS1 = NumConverter.FloatDecimal(Math.abs(smallMS),nStepCount,1);
                stepValue = Math.max(baseMS,smallMS1);
            }
            // Same nine-label layout and top as in the left-loss case.
            for(int count = 8 - nStepCount; count >= -nStepCount; count--) {
                result.labels.add(BigDecimal.valueOf(stepValue * count).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.yAxisTop= BigDecimal.valueOf((9 - nStepCount) * stepValue).setScale(0, RoundingMode.HALF_UP).intValue();
            // The left area up to currentPrice is filled as profit or loss by the sign of the flat
            // left value.
            if(result.lineCount > 0) {
                result.profitPoints.add(new PolicyValue(result.lowerPrice,result.lineCount));
                result.profitPoints.add(new PolicyValue(c1,result.lineCount));
                result.profitPoints.add(new PolicyValue(result.currentPrice,0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice,0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice,result.lineCount));
            } else {
                result.lossPoints.add(new PolicyValue(result.lowerPrice,result.lineCount));
                result.lossPoints.add(new PolicyValue(c1,result.lineCount));
                result.lossPoints.add(new PolicyValue(result.currentPrice,0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice,0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice,result.lineCount));
            }
            // The middle triangle between currentPrice and pointCount, peaking at c2, goes to
            // profitPoints. The tail from pointCount to upperPrice goes to extraValues.
            if(result.axisScale < 0   && msyz3 > 0) {
                result.profitPoints.add(new PolicyValue(result.currentPrice,0));
                result.profitPoints.add(new PolicyValue(c2,msyz3));
                result.profitPoints.add(new PolicyValue(result.pointCount,0));
                result.profitPoints.add(new PolicyValue(result.currentPrice,0));//平衡点E

                result.extraValues.add(new PolicyValue(result.pointCount,0));
                result.extraValues.add(new PolicyValue(result.upperPrice,0));
                result.extraValues.add(new PolicyValue(result.upperPrice,result.axisScale));
                result.extraValues.add(new PolicyValue(result.pointCount,0));
            } else {
                // Here the peak at c2 uses axisScale and the tail at upperPrice uses msyz3, the
                // reverse of the branch above.
                result.profitPoints.add(new PolicyValue(result.currentPrice,0));
                result.profitPoints.add(new PolicyValue(c2,result.axisScale));
                result.profitPoints.add(new PolicyValue(result.pointCount,0));
                result.profitPoints.add(new PolicyValue(result.currentPrice,0));//平衡点E

                result.extraValues.add(new PolicyValue(result.pointCount,0));
                result.extraValues.add(new PolicyValue(result.upperPrice,0));
                result.extraValues.add(new PolicyValue(result.upperPrice,msyz3));
                result.extraValues.add(new PolicyValue(result.pointCount,0));
            }
        }

        // Stored ten times larger as a rounded int, so a step of 12.3 becomes 123.
        result.stepValue = BigDecimal.valueOf(10*stepValue).setScale(0,RoundingMode.HALF_UP).intValue();
        result.priceLabels.clear();
        // Every price text, including the break-even texts below, is formatted with the first
        // contract's priceTimes.
        result.priceLabels.add(NumConverter.Int2Decimal(minX,stock1.priceTimes,stock1.priceTimes));
        result.priceLabels.add(NumConverter.Int2Decimal(midX,stock1.priceTimes,stock1.priceTimes));
        result.priceLabels.add(NumConverter.Int2Decimal(maxX,stock1.priceTimes,stock1.priceTimes));
        result.priceLabels.add("股价");

        if(hasYkph) {
            L.i(TAG,"isHasYkph:" + hasYkph);
            // currentPrice text only when it lies strictly between c1 and c2. pointCount goes into
            // title only inside the open window from lowerPrice to upperPrice.
            if(result.currentPrice > c1 && result.currentPrice < c2) {
                result.currentPriceText = NumConverter.Int2Decimal(result.currentPrice,stock1.priceTimes,stock1.priceTimes);
            }
            if(result.pointCount > result.lowerPrice && result.pointCount < result.upperPrice) {
                result.title = NumConverter.Int2Decimal(result.pointCount,stock1.priceTimes,stock1.priceTimes);
            }
            L.i(TAG,"YKPHText:" + result.currentPriceText + " YKPHText2:" + result.title);
        }

        // Passes the same mutable result object on every call.
        view.updateResult(result);
    }
}
