/*
 * Builds payoff chart data for one option strategy from the view's stock, hand count, type and
 * price, and returns it through IPolicyView.updateResult. calculate works out the centre price,
 * maximum profit and loss, Y-axis labels and scale, two closed polygons for the profit and loss
 * areas, and the price-axis labels. All of these go into one PolicyResult, which is reused and
 * handed over again on every call. Prices are integers with priceTimes implied decimal places, and
 * NumConverter turns them into text.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PolicyBdBzPresenter {
    private static final String TAG = "PolicyBdBzPresenter";

    private final IPolicyView view;
    /**
     * One instance is shared across calls: calculate clears its lists and overwrites its scalars,
     * so the view receives the same object each time.
     */
    private final PolicyResult result;

    public PolicyBdBzPresenter(IPolicyView view) {
        this.view = view;
        this.result = new PolicyResult();
    }

    public void calculate() {
        StockInfo stock = view.getStock();
        if (stock == null) {
            return;
        }

        int handNum = view.getHandNum();
        int opCode = view.getType();
        int zxj = stock.zxj;
        byte priceTimes = stock.priceTimes;
        int cbj = view.getPrice();
        int lineMin;    // 价格轴最小刻度
        int lineMax;    // 价格轴最大刻度
        int center;     // 中心点
        // Type 5 puts the centre above zxj by cbj and reports an unlimited loss. Every other type
        // puts the centre below zxj by cbj and prices the loss as (cbj − zxj) × VOLUNIT × hands.
        if (opCode == 5) {
            center = cbj + zxj;
            result.maxLoss = "无限";
        } else {
            center = zxj - cbj;
            long declineRatio = cbj - zxj;
            long lossValue = declineRatio * stock.VOLUNIT * handNum;
            result.maxLoss = NumConverter.Long2Decimal(lossValue, stock.priceTimes, 2);
            L.e(TAG, "mShowResult bigLoss: " + result.maxLoss);
        }
        result.maxProfit = NumConverter.Long2Decimal((long) cbj * stock.VOLUNIT * handNum, stock.priceTimes, 2);
        result.currentPrice = center;
        result.labels.clear();
        result.labels.add("损益值");
        // spacing1 is cbj in decimal units times VOLUNIT and hands, and spacing2 is minus twice
        // that. For example, cbj 500 with priceTimes 4, VOLUNIT 10000 and one hand gives 500 and
        // −1000.
        int spacing1 = (int) Math.round((double) cbj / Math.pow(10, (double) priceTimes) * (double) stock.VOLUNIT * handNum);
        int spacing2 = (int) Math.round((double) cbj * -2 / Math.pow(10, (double) priceTimes) * (double) stock.VOLUNIT * handNum);

        // At a combined size of 40 or more, the price range spans center ± 2·cbj and the Y labels
        // are multiples of the larger FloatDecimal result. Below 40, a fixed grid in steps of 5 is
        // used instead.
        if (Math.abs(spacing1) + Math.abs(spacing2) >= 40) {
            result.upperPrice = center + cbj * 2;
            result.lowerPrice = center - cbj * 2;
            lineMin = center - cbj;
            lineMax = cbj + center;
            float palf1_ = NumConverter.FloatDecimal(spacing1, 3, 1);
            float palf2_ = NumConverter.FloatDecimal(Math.abs(spacing2), 5, 1);
            L.i(TAG, "spacing1:" + palf1_ + " spacing2:" + palf2_);
            // In either branch the chosen unit u gives yAxisTop 4u and stepValue 10u. The raw
            // spacing value sits at the top of the labels (spacing1) or at the bottom (spacing2).
            if (palf1_ >= palf2_) {
                result.yAxisTop = BigDecimal.valueOf(4 * palf1_).setScale(0, RoundingMode.HALF_UP).intValue();
                result.stepValue = BigDecimal.valueOf(palf1_ * 10).setScale(0, RoundingMode.HALF_UP).intValue();
                result.labels.add(String.valueOf(spacing1));
                for (int i = 3; i >= -5; i--) {
                    result.labels.add(BigDecimal.valueOf(palf1_ * i).setScale(0, RoundingMode.HALF_UP).toString());
                }
                result.labels.add("");
            } else {
                result.yAxisTop = BigDecimal.valueOf(4 * palf2_).setScale(0, RoundingMode.HALF_UP).intValue();
                result.stepValue = BigDecimal.valueOf(palf2_ * 10).setScale(0, RoundingMode.HALF_UP).intValue();
                for (int i = 3; i > -5; i--) {
                    result.labels.add(BigDecimal.valueOf(palf2_ * i).setScale(0, RoundingMode.HALF_UP).toString());
                }
                result.labels.add(String.valueOf(spacing2));
                result.labels.add("");
            }
        } else {
            // Small range: with form 2, yAxisTop is 15 and spacing2 becomes −35. The price range
            // is then center − 35 to center + 35, the ticks fall at center ± 17 after integer
            // halving, and the nine labels run 10, 5, … , −30.
            int form = (NumConverter.divideCeil(Math.abs(spacing2), 5));
            L.i(TAG, "form:" + form);
            result.yAxisTop = 5 * (form + 1);
            result.stepValue = 50;
            spacing2 = 5 * (form - 9);
            result.lowerPrice = center + spacing2;
            result.upperPrice = center + Math.abs(spacing2);
            lineMin = center - Math.abs(spacing2) / 2;
            lineMax = center + Math.abs(spacing2) / 2;
            int j = form;
            while (j >= form - 8) {
                result.labels.add(String.valueOf(5 * j));
                j--;
            }
            result.labels.add("");
        }

        int lossStart;
        int lossEnd;
        // Type 4 draws the loss area toward the upper end of the price range and every other type
        // toward the lower end. The profit area starts from the opposite end.
        if (opCode == 4) {
            lossStart = result.upperPrice;
            lossEnd = result.lowerPrice;
        } else {
            lossStart = result.lowerPrice;
            lossEnd = result.upperPrice;
        }
        // H1 is the height of the profit area: cbj × VOLUNIT × hands divided by 10^priceTimes.
        int H1 = NumConverter.divide((long) cbj * stock.VOLUNIT * handNum, Math.pow(10, stock.priceTimes));

        result.profitPoints.clear();
        // Both polygons repeat their first point at the end so they close. The loss area drops to
        // spacing2, which in the small-range branch is the recomputed 5·(form − 9).
        result.profitPoints.add(new PolicyValue(lossStart, 0));
        result.profitPoints.add(new PolicyValue(lossStart, H1));
        result.profitPoints.add(new PolicyValue(zxj, H1));
        result.profitPoints.add(new PolicyValue(center, 0));
        result.profitPoints.add(new PolicyValue(lossStart, 0));

        result.lossPoints.clear();
        result.lossPoints.add(new PolicyValue(center, 0));
        result.lossPoints.add(new PolicyValue(lossEnd, 0));
        result.lossPoints.add(new PolicyValue(lossEnd, spacing2));
        result.lossPoints.add(new PolicyValue(center, 0));

        result.currentPriceText = NumConverter.Int2Decimal(center, priceTimes, priceTimes);
        result.priceLabels.clear();
        result.priceLabels.add(NumConverter.Int2Decimal(lineMin, priceTimes, priceTimes));
        result.priceLabels.add(result.currentPriceText);
        result.priceLabels.add(NumConverter.Int2Decimal(lineMax, priceTimes, priceTimes));
        result.priceLabels.add("股价");

        view.updateResult(result);
    }
}
