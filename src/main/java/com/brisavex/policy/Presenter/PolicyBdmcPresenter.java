/*
 * Computes payoff chart data for a strategy whose break-even is getCbj minus the option price, and
 * passes it to updateResult. calculate returns early when there is no getCbj text or no stock. It
 * then builds a five-point price axis and evaluates the linear payoff at three prices to get the
 * maximum profit and loss. Finally it picks one of four chart layouts from the signs of the payoff
 * at zxj and at the lower end. Any exception, such as unparseable getCbj text, is only logged and
 * the view is not updated.
 */
package com.brisavex.policy.Presenter;

import android.text.TextUtils;

import com.brisavex.policy.view.IPolicyQxView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PolicyBdmcPresenter {
    private static final String TAG = "PolicyBdmcPresenter";

    private final IPolicyQxView view;
    private final PolicyResult result;

    public PolicyBdmcPresenter(IPolicyQxView view) {
        this.view = view;
        this.result = new PolicyResult();
    }

    public void calculate() {
        if (TextUtils.isEmpty(view.getCbj())) {
            return;
        }

        StockInfo stock = view.getStock();
        if (stock == null) {
            return;
        }

        result.clear();

        byte priceTimes = stock.priceTimes;

        try {
            int handNum = view.getHandNum();
            int cbjTmp = NumConverter.multiply(Float.parseFloat(view.getCbj()), stock.priceTimes);
            int call = view.getPrice();
            int zxj = stock.zxj;
            L.i(TAG, "CBJ:" + cbjTmp + " C:" + call);
            // 盈亏临界点
            result.currentPrice = cbjTmp - call;
            L.i(TAG, "YKPH:" + result.currentPrice);
            // 价格轴中间与右侧刻度
            int midPrice;
            int rightPrice;
            // When the break-even lies below zxj, it becomes the middle tick and zxj becomes the
            // right one. Otherwise zxj is the middle tick, the right tick is 2000 units higher,
            // and currentPriceText is not set in this run.
            if (result.currentPrice < zxj) {
                result.currentPriceText = NumConverter.Int2Decimal(result.currentPrice, priceTimes, priceTimes);
                midPrice = result.currentPrice;
                rightPrice = zxj;
            } else {
                L.i(TAG, "盈亏平衡点不存在");
                rightPrice = zxj + 2000;
                midPrice = zxj;
            }
            // Mirroring keeps the five axis points evenly spaced: mid 9000 and right 10000 give
            // left 8000, lower 7000 and upper 11000.
            int leftPrice = midPrice * 2 - rightPrice;
            result.lowerPrice = leftPrice * 2 - midPrice;
            result.upperPrice = rightPrice * 2 - midPrice;

            // The payoff is (S + call − cbjTmp) × VOLUNIT × hands. cpa evaluates it at S = zxj,
            // bpa at the lower end and msma at S = 0, and each is converted by priceTimes.
            long m1 = (long) (zxj + call - cbjTmp) * stock.VOLUNIT * handNum;
            float cpa = NumConverter.divide(m1, stock.priceTimes, stock.priceTimes);
            long m = (long) (result.lowerPrice + call - cbjTmp) * stock.VOLUNIT * handNum;
            float bpa = NumConverter.divide(m, stock.priceTimes, stock.priceTimes);
            long msm = (long) (call - cbjTmp) * stock.VOLUNIT * handNum;
            float msma = NumConverter.divide(msm, stock.priceTimes, stock.priceTimes);
            int syzK = Math.round(cpa);
            int syzMin = Math.round(bpa);

            // Profit is the largest of the three values, floored at 0.00. The loss below is the
            // smallest, capped at 0.00. Both are rounded half-up to two places.
            float tmpMax = Math.max(Math.max(cpa, bpa), msma);
            if (tmpMax <= 0) {
                result.maxProfit = "0.00";
            } else {
                result.maxProfit = BigDecimal.valueOf(tmpMax).setScale(2, RoundingMode.HALF_UP).toString();
            }

            float tmpMin = Math.min(Math.min(cpa, bpa), msma);
            if (tmpMin >= 0) {
                result.maxLoss = "0.00";
            } else {
                L.e(TAG, "mShowResult bigLoss tmpMin: " + tmpMin);
                result.maxLoss = BigDecimal.valueOf(tmpMin).setScale(2, RoundingMode.HALF_UP).toString();
            }
            L.e(TAG, "mShowResult bigLoss: " + result.maxLoss);
            L.i(TAG, "syzK:" + syzK + " syzMin:" + syzMin + " bigLoss:" + result.maxLoss);
            result.labels.add("损益值");
            float valLow3;
            // Mixed case: the payoff is negative at the lower end and positive at zxj. The eight
            // label steps are split by the share of the negative part. A share that rounds to 0 or
            // 8 is pulled to 1 or 7, so each side keeps at least one step.
            if (syzMin < 0 && syzK > 0) {
                L.i(TAG, "----左下绿 右上红---");
                float space = NumConverter.FloatDecimal((Math.abs(syzK) + Math.abs(syzMin)), 8, 1);
                L.i(TAG, "spacing:" + space);
                int leftSize = Math.round((Math.abs(syzMin) / space));
                if (leftSize == 8) {
                    leftSize -= 1;
                }
                if (leftSize == 0) {
                    leftSize += 1;
                }
                int rightSize = 8 - leftSize;
                float valLow1 = NumConverter.FloatDecimal(syzK, rightSize, 1);
                float valLow2 = NumConverter.FloatDecimal(Math.abs(syzMin), leftSize, 1);
                // Both sides use the larger per-side unit so that every value fits. The labels run
                // from rightSize units down to −leftSize units (nine values), and yAxisTop sits
                // one unit above the top label.
                valLow3 = Math.max(valLow2, valLow1);
                for (int i = rightSize; i >= -leftSize; i--) {
                    result.labels.add(BigDecimal.valueOf(valLow3 * i).setScale(0, RoundingMode.HALF_UP).toString());
                }
                int maxX = (9 - leftSize);
                result.yAxisTop = BigDecimal.valueOf(valLow3 * maxX).setScale(0, RoundingMode.HALF_UP).intValue();
                // The below-zero triangle from the lower end to the break-even goes into
                // profitPoints. The above-zero shape from the break-even through zxj to the upper
                // end goes into lossPoints. Each polygon is closed by repeating its start.
                result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, syzMin));
                result.profitPoints.add(new PolicyValue(midPrice, 0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.lossPoints.add(new PolicyValue(midPrice, 0));
                result.lossPoints.add(new PolicyValue(zxj, syzK));
                result.lossPoints.add(new PolicyValue(result.upperPrice, syzK));
                result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
                result.lossPoints.add(new PolicyValue(midPrice, 0));
            } else if (syzK <= 0 && syzMin < 0) {
                L.i(TAG, "----全绿---");
                valLow3 = NumConverter.FloatDecimal(Math.abs(syzMin), 8, 1);
                for (int i = 0; i >= -7; i--) {
                    result.labels.add(BigDecimal.valueOf(valLow3 * i).setScale(0, RoundingMode.HALF_UP).toString());
                }
                result.labels.add(String.valueOf(syzMin));
                result.yAxisTop = BigDecimal.valueOf(valLow3).setScale(0, RoundingMode.HALF_UP).intValue();
                result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, syzMin));
                result.profitPoints.add(new PolicyValue(zxj, syzK));
                result.profitPoints.add(new PolicyValue(result.upperPrice, syzK));
                result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
                result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            } else if (syzK <= 0 || syzMin < 0) {
                L.i(TAG, "策略图不成立");
                return;
            } else {
                valLow3 = NumConverter.FloatDecimal((syzK), 8, 1);
                result.labels.add(String.valueOf(syzK));
                for (int i = 7; i >= 0; i--) {
                    result.labels.add(BigDecimal.valueOf(valLow3 * i).setScale(0, RoundingMode.HALF_UP).toString());
                }
                result.yAxisTop = BigDecimal.valueOf(valLow3 * 9).setScale(0, RoundingMode.HALF_UP).intValue();
                result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice, syzMin));
                result.lossPoints.add(new PolicyValue(zxj, syzK));
                result.lossPoints.add(new PolicyValue(result.upperPrice, syzK));
                result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
                result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            }
            // In every layout that reaches this point, stepValue is ten label units.
            result.stepValue = BigDecimal.valueOf(valLow3 * 10).setScale(0, RoundingMode.HALF_UP).intValue();
            result.priceLabels.clear();
            // The price labels are the three middle ticks; lowerPrice and upperPrice only bound
            // the polygons.
            result.priceLabels.add(NumConverter.Int2Decimal(leftPrice, priceTimes, priceTimes));
            result.priceLabels.add(NumConverter.Int2Decimal(midPrice, priceTimes, priceTimes));
            result.priceLabels.add(NumConverter.Int2Decimal(rightPrice, priceTimes, priceTimes));
            result.priceLabels.add("股价");
            view.updateResult(result);
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

}
