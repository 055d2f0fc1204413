/*
 * Builds chart data for one long option from an IPolicyView. Type 2 adds the premium to the latest
 * price to get break-even, and any other type subtracts it. calculate derives max profit and loss
 * and y-axis labels, a price range, profit and loss polygons and price labels, then passes its
 * reused PolicyResult to updateResult. It never calls result.clear; labels, the point lists and
 * priceLabels are each cleared before they are filled, and the other fields are overwritten. It
 * has no exception handling.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PolicyDzDdPresenter {
    private static final String TAG = "PolicyDzDdPresenter";

    private final IPolicyView view;
    private final PolicyResult result;

    public PolicyDzDdPresenter(IPolicyView view) {
        this.view = view;
        this.result = new PolicyResult();
    }

    public void calculate() {
        StockInfo mStockInfo = view.getStock();
        if (mStockInfo == null) {
            return;
        }
        int type = view.getType();
        int handNum = view.getHandNum();
        // A hand count of zero is treated as one, so the amounts below are not all zero.
        handNum = handNum == 0 ? 1 : handNum;

        int nK_Z = mStockInfo.zxj;//最新价
        byte priceTimes = mStockInfo.priceTimes;
        int nK_P = view.getPrice();
        L.i(TAG, "handNum:" + handNum + " price:" + nK_P);

        // 看涨 = 执行价（最低点）+权利金
        // 看跌 = 执行价（最低点）-权利金
        if (type == 2) {
            result.currentPrice = nK_Z + nK_P;
            result.maxProfit = "无限";
        } else {
            result.currentPrice = nK_Z - nK_P;
            // Here max profit is break-even times VOLUNIT and hands, formatted with priceTimes and
            // two decimals: break-even 950, VOLUNIT 100 and one hand give 95000 before formatting.
            result.maxProfit = NumConverter.Long2Decimal((long) result.currentPrice * mStockInfo.VOLUNIT.shortValue() * handNum, priceTimes, 2);
        }
        // Max loss is the whole premium paid, negated: a premium of 50, VOLUNIT 100 and one hand
        // give -5000 before formatting.
        result.maxLoss = NumConverter.Long2Decimal((long) -nK_P * mStockInfo.VOLUNIT.shortValue() * handNum, priceTimes, 2);
        L.e(TAG, "mShowResult bigLoss: " + result.maxLoss);

        result.labels.clear();
        int nK_UpRange, nK_DownRange;
        result.labels.add("损益值");
        // upInt1 is twice the total premium and downInt1 is the negated premium, both passed with
        // 10^priceTimes to NumConverter.divide, the same conversion as maxLoss.
        int upInt1 = NumConverter.divide(nK_P * 2L * mStockInfo.VOLUNIT.shortValue() * handNum, Math.pow(10, priceTimes));
        int downInt1 = NumConverter.divide((long) -nK_P * mStockInfo.VOLUNIT.shortValue() * handNum, Math.pow(10, priceTimes));
        // 判断最低点价格 = 行权价
        int nK_PricePoint;
        int nK_LossPoint;
        int minPrice, maxPrice;
        // A combined span of at least 40 sizes the chart from the premium. Bounds lie two premiums
        // from break-even and the price labels one premium away: break-even 950 and a premium of
        // 50 give bounds 850..1050 and labels 900 and 1000.
        if (Math.abs(upInt1) + Math.abs(downInt1) >= 40) {
            nK_UpRange = upInt1;
            nK_DownRange = downInt1;
            // 价格范围
            result.upperPrice = result.currentPrice + 2 * nK_P;
            result.lowerPrice = result.currentPrice - 2 * nK_P;

            minPrice = result.currentPrice - nK_P;
            maxPrice = result.currentPrice + nK_P;

            float spacing1 = NumConverter.FloatDecimal(nK_UpRange, 5, 1);
            float spacing2 = NumConverter.FloatDecimal(Math.abs(nK_DownRange), 3, 1);
            L.i(TAG, "spacing1:" + spacing1 + " spacing2:" + spacing2);
            // The upper range is spread over five steps and the lower over three; the larger step
            // wins. The labels are then the exact range on one side, the stepped values, and a
            // trailing empty label, with the top at six steps.
            if (spacing1 >= spacing2) { // 上下刻度
                result.yAxisTop = BigDecimal.valueOf(spacing1 * 6).setScale(0, RoundingMode.HALF_UP).intValue();
                result.stepValue = BigDecimal.valueOf(spacing1 * 10).setScale(0, RoundingMode.HALF_UP).intValue();
                result.labels.add(String.valueOf(nK_UpRange));
                for (int i = 4; i >= -3; i--) {
                    String val = BigDecimal.valueOf(i * spacing1).setScale(0, RoundingMode.HALF_UP).toString();
                    result.labels.add(val);
                }
                result.labels.add("");
            } else {
                result.yAxisTop = BigDecimal.valueOf(spacing2 * 6).setScale(0, RoundingMode.HALF_UP).intValue();
                result.stepValue = BigDecimal.valueOf(spacing2 * 10).setScale(0, RoundingMode.HALF_UP).intValue();
                // This loop runs from 5 down to -2 because of the strict comparison, and the exact
                // downRange follows as the last numeric label.
                for (int i = 5; i > -3; i--) {
                    String val = BigDecimal.valueOf(i * spacing2).setScale(0, RoundingMode.HALF_UP).toString();
                    result.labels.add(val);
                }
                result.labels.add(String.valueOf(nK_DownRange));
                result.labels.add("");
            }
        } else {
            // For a small span the step is fixed at 5 and form rows go below zero. The price
            // bounds move by yAxisTop - 5 in raw price units: form 3 gives yAxisTop 30, bounds at
            // break-even ±25, labels at ±12 after integer division, and y labels 25 down to -15.
            int form = NumConverter.divideCeil(Math.abs(downInt1), 5);
            L.i(TAG, "form:" + form);

            // Y轴
            result.yAxisTop = (9 - form) * 5;
            result.stepValue = 5 * 10;
            // 价格范围
            result.upperPrice = result.currentPrice + result.yAxisTop - 5;
            result.lowerPrice = result.currentPrice - result.yAxisTop + 5;
            nK_UpRange = result.yAxisTop - 5;

            minPrice = result.currentPrice - (result.yAxisTop - 5) / 2;
            maxPrice = result.currentPrice + (result.yAxisTop - 5) / 2;
            for (int i = 8 - form; i >= -form; i--) {
                result.labels.add(String.valueOf(i * 5));
            }
            result.labels.add("");
        }

        // 执行价格
        if (type == 3) {// 买入看跌
            nK_PricePoint = result.lowerPrice;
            nK_LossPoint = result.upperPrice;
        } else {
            nK_PricePoint = result.upperPrice;
            nK_LossPoint = result.lowerPrice;
        }
        int downInt2 = NumConverter.divide((long) -nK_P * mStockInfo.VOLUNIT.shortValue() * handNum, Math.pow(10, mStockInfo.priceTimes));

        result.profitPoints.clear();
        // The profit triangle runs from break-even out to the profit bound and up to nK_UpRange.
        // The loss polygon drops at the loss bound to the premium loss, runs across to the latest
        // price and returns to zero at break-even.
        result.profitPoints.add(new PolicyValue(result.currentPrice, 0));
        result.profitPoints.add(new PolicyValue(nK_PricePoint, 0));
        result.profitPoints.add(new PolicyValue(nK_PricePoint, nK_UpRange));
        result.profitPoints.add(new PolicyValue(result.currentPrice, 0));

        result.lossPoints.clear();
        result.lossPoints.add(new PolicyValue(nK_LossPoint, 0));
        result.lossPoints.add(new PolicyValue(nK_LossPoint, downInt2));
        result.lossPoints.add(new PolicyValue(nK_Z, downInt2));
        result.lossPoints.add(new PolicyValue(result.currentPrice, 0));
        result.lossPoints.add(new PolicyValue(nK_LossPoint, 0));

        // Unlike the single-position presenter, the break-even text is always set here.
        result.currentPriceText = NumConverter.Int2Decimal(result.currentPrice, priceTimes, priceTimes);

        result.priceLabels.clear();
        result.priceLabels.add(NumConverter.Int2Decimal(minPrice, priceTimes, priceTimes));
        result.priceLabels.add(result.currentPriceText);
        result.priceLabels.add(NumConverter.Int2Decimal(maxPrice, priceTimes, priceTimes));
        result.priceLabels.add("股价");
        view.updateResult(result);
    }
}
