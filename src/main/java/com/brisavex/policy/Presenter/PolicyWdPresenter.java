/*
 * Computes a two-leg payoff curve from the left and right stocks, their entered prices and a hand
 * count, all read from IPolicyDoubleView, and turns it into chart data. calculate() first finds
 * the prices where parts of the curve cross zero and a set of evenly spaced price marks. It then
 * evaluates the payoff at a few fixed points and picks one of four chart layouts from the signs of
 * those values. Labels, polygon point lists and axis values go into one reused PolicyDoubleResult,
 * which is handed back through view.updateResult.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PolicyWdPresenter {
    private static final String logTag = "PolicyWdPresenter";
    /**
     * Created once in the constructor and refilled by each calculate(), so the view receives the
     * same object on every call.
     */
    private final PolicyDoubleResult result;
    private final IPolicyDoubleView view;
    /**
     * Reassigned by every chart branch of calculate() before it is read. It is true only for the
     * left-red-right-green and three-block layouts, and only then are the zero-crossing price
     * texts filled in.
     */
    private boolean hasYkph = false;

    public PolicyWdPresenter(IPolicyDoubleView view) {
        this.view = view;
        this.result = new PolicyDoubleResult();
    }

    /**
     * Every input is read from the view again on each call. If either stock is missing, the method
     * returns right after result.clear() and never calls updateResult, so the view is not
     * notified.
     */
    public void calculate() {
        result.clear();

        StockInfo stockBean1 = view.getLeftStock();
        StockInfo stockBean2 = view.getRightStock();
        if (stockBean1 == null || stockBean2 == null) {
            return;
        }

        int num = view.getHandNum();

        int i1 = stockBean1.zxj;
        int p1 = view.getLeftPrice();
        short u1 = stockBean1.VOLUNIT;
        int i2 = stockBean2.zxj;
        int p2 = view.getRightPrice();
        short u2 = stockBean2.VOLUNIT;

        // y1 and y2 come from NumConverter.divide applied to each stock's volume unit and 10
        // raised to its priceTimes. Every price difference below is weighted by them.
        float y1 = NumConverter.divide(u1, Math.pow(10.0, stockBean1.priceTimes), stockBean1.priceTimes);
        float y2 = NumConverter.divide(u2, Math.pow(10.0, stockBean2.priceTimes), stockBean2.priceTimes);

        L.i(logTag, " UNIT1:" + stockBean1.VOLUNIT + " UNIT2:" + stockBean2.VOLUNIT);
        L.i(logTag, "P1:" + p1 + " P2:" + p2 + " y1:" + y1 + " y2:" + y2);

        // Only the left stock's priceTimes formats the price labels, even for values taken from
        // the right stock's price.
        byte pt = stockBean1.priceTimes;

        // In every branch, anchor ends up as the midpoint of minVal and maxVal, exactly or within
        // half a unit of rounding. That makes lowerPrice, minVal, anchor, maxVal and upperPrice
        // evenly spaced.
        int maxVal, anchor, minVal;
        if (u1 != u2) {
            // currentPrice is the x where (i1 - x - p1) * y1 + p2 * y2 is zero, the one-leg
            // expression whose values at i2 and i1 give syzMax and syzMin.
            result.currentPrice = Math.round(i1 - p1 + y2 * p2 / y1);
            // pointCount is the x where the two-leg expression (i1 - x - p1) * y1 - (i2 - x - p2)
            // * y2 is zero. It is assigned only in this unequal-unit branch.
            result.pointCount = Math.round((y1 * (i1 - p1) - y2 * (i2 - p2)) / (y1 - y2));
            L.i(logTag, "ykph:" + result.currentPrice + "  ykph2:" + result.pointCount);

            // Both crossings lie below i2, so minVal is i1 mirrored around pointCount.
            if (result.pointCount < result.currentPrice && result.currentPrice < i2) {
                anchor = result.pointCount;
                maxVal = i1;
                minVal = 2 * anchor - i1;
            } else if (result.pointCount < result.currentPrice && result.currentPrice < i1 && result.currentPrice > i2) {
                minVal = result.pointCount;
                anchor = Math.round((minVal + i1) / 2f);
                maxVal = i1;
            } else if (result.pointCount > i1 && result.currentPrice > i1) {
                anchor = Math.round((i2 + i1) / 2f);
                maxVal = i1;
                minVal = i2;
            } else {
                // the anchor switches to ykph only when ykph2 lies above i1
                anchor = result.pointCount;
                // The assignment inside the condition runs only when pointCount > i1, because &&
                // short-circuits. For example, with i1 100, i2 80, pointCount 110 and currentPrice
                // 95, anchor becomes 95 and 5 <= 15 holds, so maxVal = 110 and minVal = 80.
                if (anchor > i1 && Math.abs((anchor = result.currentPrice) - i1) <= Math.abs(anchor - i2)) {
                    maxVal = 2 * anchor - i2;
                    minVal = i2;
                } else {
                    minVal = 2 * anchor - i1;
                    maxVal = i1;
                }
            }
        } else {
            // With equal volume units the y factors are dropped and pointCount is not computed.
            result.currentPrice = i1 - p1 + p2;
            L.i(logTag, "ykph:" + result.currentPrice);

            anchor = result.currentPrice;
            // The stock farther from anchor is mirrored around it, so the other one becomes the
            // near bound.
            if (anchor >= i2) {
                if (Math.abs(anchor - i1) > Math.abs(anchor - i2)) {
                    minVal = 2 * anchor - i1;
                    maxVal = i1;
                } else {
                    maxVal = 2 * anchor - i2;
                    minVal = i2;
                }
            } else {
                // Float halving plus Math.round rounds half up: i1 101 and i2 80 give 90.5, which
                // rounds to 91.
                anchor = Math.round((i1 + i2) / 2f);
                maxVal = i1;
                minVal = i2;
            }
        }

        // Each bound is extended by its own distance from anchor. For example, anchor 90, maxVal
        // 100 and minVal 80 give upperPrice 110 and lowerPrice 70.
        result.upperPrice = 2 * maxVal - anchor;
        result.lowerPrice = 2 * minVal - anchor;

        L.i(logTag, "maxX:" + result.upperPrice + " minX:" + result.lowerPrice);

        float rightPremium = p2 * y2;
        // Payoff at x = i2, where only the left leg's term still varies, scaled by the hand count.
        float syzMax = ((i1 - i2 - p1) * y1 + rightPremium) * num;
        int minX = result.lowerPrice;
        // Two-leg payoff at lowerPrice, the left edge of the chart.
        float FminX_Syz = ((i1 - minX - p1) * y1 - (i2 - minX - p2) * y2) * num;
        // Two-leg payoff with x = 0.
        float currentSyz = ((i1 - p1) * y1 - (i2 - p2) * y2) * num;
        // Payoff at x = i1, which the one-leg expression reduces to.
        float syzMin = (rightPremium - p1 * y1) * num;

        result.axisScale = Math.round(syzMax);
        result.lineCount = Math.round(syzMin);
        int minXSyz = Math.round(FminX_Syz);
        L.i(logTag, "SyzMax:" + result.axisScale + " syzMin:" + result.lineCount + " minX--Syz:" + minXSyz);

        // 最大收益
        float bigProfit = Math.max(Math.max(Math.max(syzMax, FminX_Syz), syzMin), currentSyz);
        // The extremes are taken over these four sampled values only, and each is clamped at zero.
        if (bigProfit <= 0) {
            result.maxProfit = "0.00";
        } else {
            // The float is widened to double before scaling, so 12.3f gives "12.30".
            result.maxProfit = BigDecimal.valueOf(bigProfit).setScale(2, RoundingMode.HALF_UP).toString();
        }
        // 最大损失
        float bigLoss = Math.min(Math.min(Math.min(syzMax, FminX_Syz), syzMin), currentSyz);
        if (bigLoss >= 0) {
            result.maxLoss = "0.00";
        } else {
            result.maxLoss = BigDecimal.valueOf(bigLoss).setScale(2, RoundingMode.HALF_UP).toString();
            L.e(logTag, "mShowResult bigLoss: " + result.maxLoss);
        }

        float increment;
        result.labels.clear();
        // Every layout below adds nine more entries after this header, so labels always holds ten
        // strings.
        result.labels.add("损益值");
        // All sampled values are zero or positive, so the y-axis runs from 0 upward in eight
        // cells.
        if (minXSyz >= result.axisScale && result.axisScale > 0 && result.lineCount >= 0) { // 全为红色
            hasYkph = false;
            L.i(logTag, "----------全为红-------------");
            result.labels.add(String.valueOf(minXSyz));

            // The division is done in float, so a sum of 15 gives an increment of 1.875.
            increment = (Math.abs(minXSyz) + Math.abs(result.lineCount)) / 8f;
            // With an increment of 1.875, the loop yields 13, 11, 9, 8, 6, 4, 2, 0; the exact 7.5
            // rounds half up to 8.
            for (int i = 7; i >= 0; i--) {
                BigDecimal b1 = BigDecimal.valueOf(i * increment);
                result.labels.add(b1.setScale(0, RoundingMode.HALF_UP).toString());
            }
            // The first point is repeated at the end so the polygon closes.
            result.profitPoints.add(new PolicyValue(result.lowerPrice, minXSyz));
            result.profitPoints.add(new PolicyValue(minVal, result.axisScale));
            result.profitPoints.add(new PolicyValue(maxVal, result.lineCount));
            result.profitPoints.add(new PolicyValue(result.upperPrice, result.lineCount));
            result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, minXSyz));

            // One cell above the top label: 9 * 1.875 = 16.875, which rounds to 17.
            BigDecimal b2 = BigDecimal.valueOf(9 * increment);
            result.yAxisTop = b2.setScale(0, RoundingMode.HALF_UP).intValue();
        } else if (minXSyz >= result.axisScale && result.axisScale > 0 && result.lineCount < 0) { // 左红右绿
            hasYkph = true;
            L.i(logTag, "----------左红右绿-------------");
            // The eight cells are split between the positive and negative parts in proportion to
            // their sizes.
            float cell = NumConverter.FloatDecimal(Math.abs(result.lineCount) + Math.abs(minXSyz), 8, 1);
            int minCount = Math.round(Math.abs(result.lineCount) / cell);
            // A result of 0 becomes 1 and a result of 8 becomes 7, so each side keeps at least one
            // cell.
            if (minCount == 8) {
                minCount = 7;
            }
            if (minCount == 0) {
                minCount = 1;
            }
            int maxCount = 8 - minCount;
            float tmp2 = NumConverter.FloatDecimal(minXSyz, maxCount, 1);

            // Taking the larger per-cell size lets both parts fit within their share of the cells.
            increment = Math.max(NumConverter.FloatDecimal(Math.abs(result.lineCount), minCount, 1), tmp2);

            // This runs from maxCount down to -minCount, which is nine labels because maxCount +
            // minCount is 8.
            for (int i = maxCount; i >= -minCount; i--) {
                BigDecimal b = BigDecimal.valueOf(i * increment);
                result.labels.add(b.setScale(0, RoundingMode.HALF_UP).toString());
            }

            result.profitPoints.add(new PolicyValue(result.lowerPrice, minXSyz));
            result.profitPoints.add(new PolicyValue(i2, result.axisScale));
            result.profitPoints.add(new PolicyValue(result.currentPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, result.axisScale));
            // A second closed polygon for the part below zero, between currentPrice and
            // upperPrice.
            result.extraValues.add(new PolicyValue(result.currentPrice, 0));
            result.extraValues.add(new PolicyValue(result.upperPrice, 0));
            result.extraValues.add(new PolicyValue(result.upperPrice, result.lineCount));
            result.extraValues.add(new PolicyValue(i1, result.lineCount));
            result.extraValues.add(new PolicyValue(result.currentPrice, 0));

            // The top is one cell above the highest label, matching the all-red case when minCount
            // is zero.
            result.yAxisTop = BigDecimal.valueOf((9 - minCount) * increment).setScale(0, RoundingMode.HALF_UP).intValue();
        } else if (result.axisScale < 0 && result.lineCount < 0 && minXSyz < 0) { // 全为绿
            hasYkph = false;
            L.i(logTag, "----------全为绿-------------");
            // This is also float division: a syzMin of -15 gives an increment of 1.875.
            increment = Math.abs(result.lineCount) / 8f;
            for (int i = 0; i >= -7; i--) {
                BigDecimal b2 = BigDecimal.valueOf(i * increment);
                result.labels.add(b2.setScale(0, RoundingMode.HALF_UP).toString());
            }
            // syzMin closes the list as the bottom label instead of an eighth computed step.
            result.labels.add(String.valueOf(result.lineCount));

            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, minXSyz));
            result.lossPoints.add(new PolicyValue(minVal, result.axisScale));
            result.lossPoints.add(new PolicyValue(maxVal, result.lineCount));
            result.lossPoints.add(new PolicyValue(result.upperPrice, result.lineCount));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));

            // The axis top is a single cell above zero.
            BigDecimal b3 = BigDecimal.valueOf(increment);
            result.yAxisTop = b3.setScale(0, RoundingMode.HALF_UP).intValue();
        } else { // 分3块
            // Catch-all for any other sign mix. order is the number of cells below zero, clamped
            // to 1..7 as above.
            hasYkph = true;
            L.i(logTag, "----------分3块-------------");
            float ten;
            float twenty;
            int order;
            // Here the left edge is positive while the value at i2 is negative, so the split
            // weighs syzMin against minX--Syz.
            if (minXSyz > 0 && result.axisScale < 0) {
                float maXsum1 = NumConverter.FloatDecimal(Math.abs(result.lineCount)
                        + Math.abs(minXSyz), 8, 1);

                order = Math.round(Math.abs(result.lineCount) / maXsum1);
                if (order == 8) {
                    order = 7;
                }
                if (order == 0) {
                    order = 1;
                }

                ten = NumConverter.FloatDecimal(Math.abs(minXSyz), 8 - order, 1); // 上面每格
                twenty = NumConverter.FloatDecimal(Math.abs(result.lineCount), order, 1); // 下面每格
            } else {
                // Otherwise the smaller of minX--Syz and syzMin counts as the lower part and
                // syzMax as the upper part.
                int soo_L = minXSyz > result.lineCount ? result.lineCount : minXSyz;

                float maXsum1 = NumConverter.FloatDecimal(Math.abs(result.axisScale)
                        + Math.abs(soo_L), 8, 1);

                order = Math
                        .round((Math.abs(soo_L) / maXsum1));

                if (order == 8) {
                    order = 7;
                }
                if (order == 0) {
                    order = 1;
                }
                ten = NumConverter.FloatDecimal(Math.abs(result.axisScale), 8 - order, 1); // 上面每格
                twenty = NumConverter.FloatDecimal(Math.abs(soo_L), order, 1); // 下面每格
            }
            increment = Math.max(twenty, ten);

            // Nine labels from (8 - order) * increment down to -order * increment.
            for (int i = 8 - order; i >= -order; i--) {
                BigDecimal b = BigDecimal.valueOf(i * increment);
                result.labels.add(b.setScale(0, RoundingMode.HALF_UP).toString());
            }

            BigDecimal b4 = BigDecimal.valueOf((9 - order) * increment);
            result.yAxisTop = b4.setScale(0, RoundingMode.HALF_UP).intValue();

            // This uses pointCount, which only the unequal-unit branch assigns.
            if (result.axisScale < 0 && minXSyz > 0) {
                result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice, minXSyz));
                result.lossPoints.add(new PolicyValue(result.pointCount, 0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.profitPoints.add(new PolicyValue(result.pointCount, 0));
                result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
                result.profitPoints.add(new PolicyValue(result.upperPrice, result.lineCount));
                result.profitPoints.add(new PolicyValue(i1, result.lineCount));
                result.profitPoints.add(new PolicyValue(result.currentPrice, result.axisScale));
                result.profitPoints.add(new PolicyValue(result.pointCount, 0));
            } else {
                // Triangle from lowerPrice to pointCount, closed by repeating its first point.
                result.lossPoints.add(new PolicyValue(result.lowerPrice, minXSyz));
                result.lossPoints.add(new PolicyValue(result.pointCount, 0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice, minXSyz));

                result.profitPoints.add(new PolicyValue(result.pointCount, 0));
                result.profitPoints.add(new PolicyValue(i2, result.axisScale));
                result.profitPoints.add(new PolicyValue(result.currentPrice, 0));
                result.profitPoints.add(new PolicyValue(result.pointCount, 0));
                result.extraValues.add(new PolicyValue(result.currentPrice, 0));
                result.extraValues.add(new PolicyValue(i1, result.lineCount));
                result.extraValues.add(new PolicyValue(result.upperPrice, result.lineCount));
                result.extraValues.add(new PolicyValue(result.upperPrice, 0));
                result.extraValues.add(new PolicyValue(result.currentPrice, 0));
            }
        }
        // 纵轴刻度总范围
        result.stepValue = BigDecimal.valueOf(increment * 10.0F).setScale(0, RoundingMode.HALF_UP).intValue();

        // 设置价格
        result.priceLabels.clear();
        // Only minVal, anchor and maxVal are labelled; "股价" is appended after them as a trailing
        // caption.
        result.priceLabels.add(NumConverter.Int2Decimal(minVal, pt, pt));
        result.priceLabels.add(NumConverter.Int2Decimal(anchor, pt, pt));
        result.priceLabels.add(NumConverter.Int2Decimal(maxVal, pt, pt));
        result.priceLabels.add("股价");

        if (hasYkph) {
            L.i(logTag, "isHasYkph:" + hasYkph);
            // This text is set only when currentPrice lies above i2 and syzMax is not negative;
            // otherwise calculate() leaves it unassigned.
            if (result.currentPrice > i2 && result.axisScale >= 0) {
                result.currentPriceText = NumConverter.Int2Decimal(result.currentPrice, pt, pt);
            }
            // Set only when pointCount lies strictly between lowerPrice and i1.
            if (result.pointCount > result.lowerPrice && result.pointCount < i1) {
                result.title = NumConverter.Int2Decimal(result.pointCount, pt, pt);
            }
            L.i(logTag, "YKPHText:" + result.currentPriceText + " YKPHText2:" + result.title);
        }

        // The view receives the presenter's own result object, which the next calculate() clears
        // and rewrites.
        view.updateResult(result);
    }

}
