/*
 * Builds a payoff summary and chart data for a position made of a left and a right StockInfo,
 * using prices, hand count and strategy type read from an IPolicyDoubleView. calculate() reads
 * every input from the view and finds two breakeven prices and a price range. It then formats
 * per-leg amounts through NumConverter into maximum profit and loss texts, builds y-axis labels
 * and steps, and builds the point lists for the chart. It hands the result back with
 * view.updateResult. A single PolicyDoubleResult is held for the presenter's lifetime and refilled
 * on each call, and type 6 follows a separate branch throughout.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PolicyTpPresenter {
    private final static String TAG = "PolicyTpPresenter";
    private final IPolicyDoubleView view;
    /**
     * Created once in the constructor and refilled on every calculate(), so the view receives the
     * same instance each time.
     */
    private final PolicyDoubleResult result;

    public PolicyTpPresenter(IPolicyDoubleView view) {
        this.view = view;
        this.result = new PolicyDoubleResult();
    }

    /**
     * Returns without touching the result or the view if either stock is missing. Otherwise it
     * ends in exactly one of two view.updateResult calls: the early one for type 6 with a
     * non-negative loss sum, or the final one.
     */
    public void calculate() {
        StockInfo leftStock = view.getLeftStock();
        StockInfo rightStock = view.getRightStock();

        if (leftStock == null || rightStock == null) return;

        result.clear();

        int strategyType = view.getType();
        int strikePrice = leftStock.zxj;
        int callStrikePrice = rightStock.zxj;
        int callPrice = view.getLeftPrice();
        int putPrice = view.getRightPrice();
        L.i(TAG, "认购--->K:" + strikePrice + " C:" + callPrice + " P:" + putPrice);
        L.i(TAG, "认沽--->K:" + callStrikePrice + " C:" + callPrice + " P:" + putPrice);
        // These byte scales are passed to Int2Decimal and Long2Decimal; the right stock's scale
        // formats the breakevens and the lowest axis label, and the left stock's formats the other
        // two price labels.
        byte strikePriceDigits = leftStock.priceTimes;
        byte callStrikeDigits = rightStock.priceTimes;
        int quantity = view.getHandNum();

        int breakeven1 = 0;
        int maxProfitPrice = 0;
        int minProfitPrice = 0;
        int breakeven2 = 0;
        // Only used as the base of the second breakeven.
        int totalPremium = strikePrice + callPrice;
        
        // Calculate first breakeven point
        breakeven1 = callStrikePrice - putPrice - NumConverter.divide(leftStock.VOLUNIT * callPrice, rightStock.VOLUNIT);
        
        // A first breakeven above the lower of the two zxj values is rejected and set to 0. The
        // range then falls back to the two zxj values, ordered low to high.
        if (breakeven1 > Math.min(strikePrice, callStrikePrice)) {
            L.i(TAG, "盈亏平衡点1 不成立");
            breakeven1 = 0;
            minProfitPrice = Math.min(strikePrice, callStrikePrice);
            maxProfitPrice = Math.max(strikePrice, callStrikePrice);
        }
        
        // Calculate second breakeven point
        breakeven2 = totalPremium + NumConverter.divide(rightStock.VOLUNIT * putPrice, leftStock.VOLUNIT);
        
        // Mirror check: a second breakeven below the higher zxj value is rejected the same way.
        if (breakeven2 < Math.max(strikePrice, callStrikePrice)) {
            L.i(TAG, "盈亏平衡点2不成立");
            breakeven2 = 0;
            minProfitPrice = Math.min(strikePrice, callStrikePrice);
            maxProfitPrice = Math.max(strikePrice, callStrikePrice);
        }
        
        // The breakevens become the range only when both survived; if either is 0, the range keeps
        // the zxj fallback set above.
        if (breakeven1 != 0 && breakeven2 != 0) {
            minProfitPrice = Math.min(breakeven1, breakeven2);
            maxProfitPrice = Math.max(breakeven1, breakeven2);
        } else {
            L.i(TAG, "无效");
        }
        
        // Integer midpoint, truncated: a range of 2900 to 3200 gives centerX 3050.
        int centerX = (minProfitPrice + maxProfitPrice) / 2;
        // currentPrice takes the smaller breakeven and pointCount the larger, so a rejected one
        // (0) lands in currentPrice.
        result.currentPrice = Math.min(breakeven1, breakeven2);
        result.pointCount = Math.max(breakeven1, breakeven2);
        
        L.i(TAG, "ykph:" + result.currentPrice + " ykph2:" + result.pointCount);
        
        // Texts are only formatted for non-zero breakevens; a rejected one keeps whatever clear()
        // left.
        if (result.currentPrice != 0) {
            result.currentPriceText = NumConverter.Int2Decimal(result.currentPrice, callStrikeDigits, callStrikeDigits);
        }
        if (result.pointCount != 0) {
            result.title = NumConverter.Int2Decimal(result.pointCount, callStrikeDigits, callStrikeDigits);
        }
        
        // Reflects the midpoint through each end to widen the plotted range. With 2900, 3200 and
        // centerX 3050, upperPrice is 6400 - 3050 = 3350 and lowerPrice is 5800 - 3050 = 2750.
        result.upperPrice = maxProfitPrice * 2 - centerX;
        result.lowerPrice = minProfitPrice * 2 - centerX;
        L.i(TAG, "maxX:" + result.upperPrice + " minX:" + result.lowerPrice);

        String mShowResult2;
        String mShowResult3;
        String mShowResult1;
        String mShowResult;
        // Type 6 computes a numeric maximum loss and a fixed text for maximum profit; every other
        // type does the reverse.
        if (strategyType == 6) {
            // The first factor is cast to long before multiplying, so the whole product is
            // computed in long: for example 3000 * 10000 * 100 = 3,000,000,000 would exceed the
            // int limit of 2,147,483,647.
            mShowResult3 = NumConverter.Long2Decimal((long) (result.upperPrice - strikePrice - callPrice) * leftStock.VOLUNIT * (long)quantity, leftStock.priceTimes, leftStock.priceTimes);
            mShowResult = NumConverter.Long2Decimal((long) -putPrice * rightStock.VOLUNIT * (long)quantity, rightStock.priceTimes, rightStock.priceTimes);
            
            // Which leg contributes the strike-difference term depends on which zxj is larger;
            // equal values take the first branch.
            if (strikePrice >= callStrikePrice) {
                mShowResult1 = NumConverter.Long2Decimal((long) -callPrice * leftStock.VOLUNIT * (long)quantity, leftStock.priceTimes, leftStock.priceTimes);
                mShowResult2 = NumConverter.Long2Decimal((long) -putPrice * rightStock.VOLUNIT * (long)quantity, rightStock.priceTimes, rightStock.priceTimes);
            } else {
                mShowResult1 = NumConverter.Long2Decimal((long) (callStrikePrice - strikePrice - putPrice) * rightStock.VOLUNIT * (long)quantity, rightStock.priceTimes, rightStock.priceTimes);
                mShowResult2 = NumConverter.Long2Decimal((long) -callPrice * leftStock.VOLUNIT * (long)quantity, leftStock.priceTimes, leftStock.priceTimes);
            }
            
            result.maxProfit = "无限";
            result.maxLoss = NumConverter.add(mShowResult1, mShowResult2, 2);
            L.e(TAG, "mShowResult bigLoss: " + result.maxLoss);
        } else {
            mShowResult1 = NumConverter.Long2Decimal((long) (leftStock.zxj + callPrice - result.upperPrice) * leftStock.VOLUNIT * (long)quantity, leftStock.priceTimes, leftStock.priceTimes);
            mShowResult2 = NumConverter.Long2Decimal((long) putPrice * rightStock.VOLUNIT * (long)quantity, rightStock.priceTimes, rightStock.priceTimes);
            
            if (strikePrice >= callStrikePrice) {
                mShowResult3 = NumConverter.Long2Decimal((long) callPrice * leftStock.VOLUNIT * (long)quantity, leftStock.priceTimes, leftStock.priceTimes);
                mShowResult = NumConverter.Long2Decimal((long) putPrice * rightStock.VOLUNIT * (long)quantity, rightStock.priceTimes, rightStock.priceTimes);
            } else {
                mShowResult3 = NumConverter.Long2Decimal((long) (strikePrice - callStrikePrice + callPrice) * leftStock.VOLUNIT * (long)quantity, leftStock.priceTimes, leftStock.priceTimes);
                mShowResult = NumConverter.Long2Decimal((long) putPrice * rightStock.VOLUNIT * (long)quantity, rightStock.priceTimes, rightStock.priceTimes);
            }
            
            result.maxProfit = NumConverter.add(mShowResult3, mShowResult, 2);
            result.maxLoss = "无限";
        }
        
        // The same four amounts are summed again through the int overload to drive the axis
        // scaling below.
        int profitValue = NumConverter.add(mShowResult3, mShowResult);
        int lossValue = NumConverter.add(mShowResult1, mShowResult2);
        L.i(TAG, "最大损益值:" + profitValue + " 最小损益值:" + lossValue);
        result.priceLabels.clear();
        result.priceLabels.add(NumConverter.Int2Decimal(minProfitPrice, callStrikeDigits, callStrikeDigits));
        result.priceLabels.add(NumConverter.Int2Decimal(centerX, strikePriceDigits, strikePriceDigits));
        result.priceLabels.add(NumConverter.Int2Decimal(maxProfitPrice, strikePriceDigits, strikePriceDigits));
        result.priceLabels.add("股价");
        
        result.labels.clear();
        result.labels.add("损益值");
        float tickStep;
        int zeroIndex;
        if (strategyType == 6) {
            // A non-negative loss sum for type 6 means nothing is drawn below zero. maxLoss is
            // overwritten, eight ticks run down from the top to 0, and the method returns early
            // without the shared point lists built further down.
            if (lossValue >= 0) {
                result.maxLoss = "0.00";
                result.labels.add(String.valueOf(profitValue));
                tickStep = NumConverter.FloatDecimal(profitValue, 8, 1);
                for (int i = 7; i >= 0; i--) {
                    result.labels.add(BigDecimal.valueOf(i * tickStep).setScale(0, RoundingMode.HALF_UP).toString());
                }
                
                // Axis top sits one tick above the highest labelled tick (7): with tickStep 250 it
                // is 9 * 250 = 2250.
                result.yAxisTop = BigDecimal.valueOf(9 * tickStep).setScale(0, RoundingMode.HALF_UP).intValue();
                result.stepValue = BigDecimal.valueOf(10.0f * tickStep).setScale(0, RoundingMode.HALF_UP).intValue();
                result.profitPoints.add(new PolicyValue(result.lowerPrice, profitValue));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
                result.profitPoints.add(new PolicyValue(result.upperPrice, profitValue));
                result.profitPoints.add(new PolicyValue(maxProfitPrice, lossValue));
                result.profitPoints.add(new PolicyValue(minProfitPrice, lossValue));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, profitValue));
                view.updateResult(result);
                return;
            }
            // Starts from the full span split into 8 ticks, then counts how many of those ticks
            // the loss needs below zero.
            tickStep = NumConverter.FloatDecimal(Math.abs(profitValue) + Math.abs(lossValue), 8, 1);
            zeroIndex = NumConverter.divideCeil(Math.abs(lossValue), tickStep);
            // Ticks above and below zero always total 8.
            int topIndex = 8 - zeroIndex;
            float profitStep = 0.0f;
            // If this call throws, profitStep stays 0 and the step is taken from the loss side
            // alone.
            try {
                profitStep = NumConverter.FloatDecimal(profitValue, topIndex, 1);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            
            // With no ticks below zero, the combined-span step from above is kept. Otherwise the
            // larger of the two per-side steps is used, so both sides fit.
            if (zeroIndex > 0) {
                float negStep = NumConverter.FloatDecimal(Math.abs(lossValue), zeroIndex, 1);
                tickStep = Math.max(negStep, profitStep);
            }
            
            // Emits topIndex + zeroIndex + 1 = 9 labels, from the top tick down to the lowest
            // negative one.
            for (int i = topIndex; i >= -zeroIndex; i--) {
                result.labels.add(BigDecimal.valueOf(i * tickStep).setScale(0, RoundingMode.HALF_UP).toString());
            }
            
            // With zeroIndex 3 and tickStep 250, the top is (9 - 3) * 250 = 1500.
            result.yAxisTop = BigDecimal.valueOf((9 - zeroIndex) * tickStep).setScale(0, RoundingMode.HALF_UP).intValue();
        } else {
            // A negative profit sum puts the whole axis at or below zero: nine labels from 0 down
            // to -8 steps.
            if (profitValue < 0) {
                tickStep = NumConverter.FloatDecimal(Math.abs(lossValue), 8, 1);
                for (int i = 0; i >= -8; i--) {
                    result.labels.add(BigDecimal.valueOf(i * tickStep).setScale(0, RoundingMode.HALF_UP).toString());
                }
                
                zeroIndex = 0;
            } else {
                float totalRange = NumConverter.FloatDecimal(Math.abs(profitValue) + Math.abs(lossValue), 8, 1);
                // Here zeroIndex counts the ticks the profit needs above zero, so the loss gets
                // the remaining 8 - zeroIndex.
                zeroIndex = NumConverter.divideCeil(Math.abs(profitValue), totalRange);
                float lossStep = 0.0f;
                // The guard keeps the tick count passed for the loss side positive; when profit
                // takes all 8 ticks, the loss step stays 0.
                if (zeroIndex < 8) {
                    lossStep = NumConverter.FloatDecimal(Math.abs(lossValue), 8 - zeroIndex, 1);
                }
                tickStep = lossStep;
                if (zeroIndex > 0) {
                    tickStep = Math.max(NumConverter.FloatDecimal(Math.abs(profitValue), zeroIndex, 1), lossStep);
                }
                
                // Nine labels, from zeroIndex steps above zero down to zeroIndex - 8.
                for (int i = zeroIndex; i >= zeroIndex - 8; i--) {
                    result.labels.add(BigDecimal.valueOf(i * tickStep).setScale(0, RoundingMode.HALF_UP).toString());
                }
            }
            
            result.yAxisTop = BigDecimal.valueOf((zeroIndex + 1) * tickStep).setScale(0, RoundingMode.HALF_UP).intValue();
        }
        
        // Shared by both non-early paths: ten ticks' worth, for example 10 * 250 = 2500.
        result.stepValue = BigDecimal.valueOf(10.0f * tickStep).setScale(0, RoundingMode.HALF_UP).intValue();
        
        // Type 6 puts the profit sum at the outer edges and the loss sum at the zxj points; other
        // types swap them.
        int topLoss;
        if (strategyType == 6) {
            topLoss = profitValue;
        } else {
            topLoss = lossValue;
        }
        
        int topProfit;
        if (strategyType == 6) {
            topProfit = lossValue;
        } else {
            topProfit = profitValue;
        }
        
        result.axisScale = profitValue;
        result.lineCount = lossValue;
        result.profitPoints.clear();
        // Closed shape on the low side, from the lowerPrice edge down to the first breakeven at
        // zero and back to its start; lossPoints mirrors this on the upper side with the second
        // breakeven.
        result.profitPoints.add(new PolicyValue(result.lowerPrice, topLoss));
        result.profitPoints.add(new PolicyValue(breakeven1, 0));
        result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
        result.profitPoints.add(new PolicyValue(result.lowerPrice, topLoss));
        result.lossPoints.clear();
        result.lossPoints.add(new PolicyValue(result.upperPrice, topLoss));
        result.lossPoints.add(new PolicyValue(breakeven2, 0));
        result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
        result.lossPoints.add(new PolicyValue(result.upperPrice, topLoss));
        result.extraValues.clear();
        // Path from the first breakeven across the zxj points, in ascending order, to the second
        // breakeven and back to the first. Equal zxj values collapse to a single point at centerX.
        result.extraValues.add(new PolicyValue(breakeven1, 0));
        
        if (strikePrice > callStrikePrice) {
            result.extraValues.add(new PolicyValue(callStrikePrice, topProfit));
            result.extraValues.add(new PolicyValue(strikePrice, topProfit));
        } else if (strikePrice < callStrikePrice) {
            result.extraValues.add(new PolicyValue(strikePrice, topProfit));
            result.extraValues.add(new PolicyValue(callStrikePrice, topProfit));
        } else {
            result.extraValues.add(new PolicyValue(centerX, topProfit));
        }
        
        result.extraValues.add(new PolicyValue(breakeven2, 0));
        result.extraValues.add(new PolicyValue(breakeven1, 0));
        view.updateResult(result);
    }
}
