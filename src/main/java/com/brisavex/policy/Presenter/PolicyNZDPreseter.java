/*
 * Builds chart data for a two-leg spread read from an IPolicyDoubleView. The left leg supplies the
 * latest price, the buy premium and the price scale. The right leg's VOLUNIT and priceTimes
 * convert its half of the capped profit or loss. Type 12 shows unlimited profit and a capped loss;
 * any other type shows the reverse. A y-axis scale, a symmetric price range, labels and two
 * triangles go into a reused PolicyDoubleResult that is passed to updateResult.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

/**
 * 牛、熊市、价差
 */
public class PolicyNZDPreseter {
    private IPolicyDoubleView view;
    private PolicyDoubleResult result;

    public PolicyNZDPreseter(IPolicyDoubleView iView) {
        view = iView;
        result = new PolicyDoubleResult();
    }

    public void calculate() {
        StockInfo leftStock = view.getLeftStock();
        StockInfo rightStock = view.getRightStock();

        if (leftStock == null || rightStock == null) {
            return;
        }

        int type = view.getType();
        int bottomStockNewPrice = leftStock.zxj;//获取最新价
        int buyPrice = view.getLeftPrice();
        int SellPrice = view.getRightPrice();
        int buyNum = view.getHandNum();
        byte b_PriceTimes = leftStock.priceTimes;

        int axisScaleTemp;

        // Break-even is the latest price plus the buy premium minus the sell premium: 1000 + 60 -
        // 20 gives 1040.
        result.currentPrice = bottomStockNewPrice + buyPrice - SellPrice;

        //根据公式计算出来一个刻度 如果计算出来的刻度小于40 则以现价为中心分别加减20刻度.
        long buymath = (buyPrice - SellPrice) * 2L * leftStock.VOLUNIT.shortValue() * buyNum;
        int nk_buymath = Math.abs(NumConverter.divide(buymath, Math.pow(10, leftStock.priceTimes)));
        // 下限取调整前的刻度
        int nk_Xiaoyu0 = -nk_buymath;

        int nk_PriceDownPoint;
        int nk_PriceUpPoint;
        // A scale under 40 is raised to 40, and the price labels become break-even ±20 in raw
        // price units.
        if (nk_buymath < 40) {
            nk_buymath = 40;
            //现价+-20 刻度
            nk_PriceDownPoint = result.currentPrice - 20;
            nk_PriceUpPoint = result.currentPrice + 20;
        } else {
            //那个价格高用那个价格加减刻度
            if (buyPrice > SellPrice) {
                nk_PriceUpPoint = bottomStockNewPrice + (buyPrice - SellPrice) * 2;
                nk_PriceDownPoint = bottomStockNewPrice;
            } else {
                nk_PriceDownPoint = bottomStockNewPrice + (buyPrice - SellPrice) * 2;
                nk_PriceUpPoint = bottomStockNewPrice;
            }
        }

        axisScaleTemp = nk_buymath;
        result.axisScale = nk_buymath;

        //计算最大盈利价格  最大亏损价格
        result.upperPrice = result.currentPrice + axisScaleTemp;
        result.lowerPrice = result.currentPrice - axisScaleTemp;

        int syz;
        // The right leg's term is sell premium minus the latest price for type 12, and the reverse
        // otherwise. The buy premium takes the opposite sign for type 12, and both halves are
        // formatted and summed to two decimals as the capped amount.
        if (type == 12) {
            syz = SellPrice - bottomStockNewPrice;
        } else {
            syz = bottomStockNewPrice - SellPrice;
        }
        int nk_Syz1 = type == 12 ? -buyPrice : buyPrice;
        long syzValue = (long) syz * rightStock.VOLUNIT.shortValue() * buyNum;

        String Syz1 = NumConverter.Long2Decimal((long) nk_Syz1 * leftStock.VOLUNIT.shortValue() * buyNum, leftStock.priceTimes, leftStock.priceTimes);
        String Syz2 = NumConverter.Long2Decimal(syzValue, rightStock.priceTimes, rightStock.priceTimes);

        String massAdd = NumConverter.add(Syz1, Syz2, 2);
        result.maxProfit = type == 12 ? "无限" : massAdd;
        result.maxLoss = type == 12 ? massAdd : "无限";
        L.e("PolicyNZDPreseter", "mShowResult bigLoss: " + result.maxLoss);

        result.labels.clear();

        result.labels.add("损益值");
        // The labels are the title, the scale, seven quarter-steps from +3/4 down to -3/4 through
        // FloatDecimal, and the unadjusted negative scale; the top is five quarters of the scale.
        result.labels.add(String.valueOf(axisScaleTemp));
        for (int i = 3; i >= -3; i--) {
            result.labels.add(NumConverter.FloatDecimal(axisScaleTemp * i, 4));
        }
        result.labels.add(String.valueOf(nk_Xiaoyu0));
        result.yAxisTop = NumConverter.divide(axisScaleTemp * 5, 4);
        result.stepValue = NumConverter.divide(axisScaleTemp * 10, 4);

        result.currentPriceText = NumConverter.Int2Decimal(result.currentPrice, b_PriceTimes, b_PriceTimes);
        //刻度根据XY轴赋值
        result.priceLabels.clear();
        result.priceLabels.add(NumConverter.Int2Decimal(nk_PriceDownPoint, b_PriceTimes, b_PriceTimes));
        result.priceLabels.add(result.currentPriceText);
        result.priceLabels.add(NumConverter.Int2Decimal(nk_PriceUpPoint, b_PriceTimes, b_PriceTimes));

        result.priceLabels.add("股价");
        // For type 12 profitPoints is the triangle below zero from lowerPrice to break-even, and
        // lossPoints the triangle above zero out to upperPrice; the other branch mirrors them onto
        // the opposite sides.
        if (12 == type) { //熊市
            result.profitPoints.clear();
            result.profitPoints.add(new PolicyValue(result.lowerPrice, nk_Xiaoyu0));
            result.profitPoints.add(new PolicyValue(result.currentPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, nk_Xiaoyu0));
            result.lossPoints.clear();
            result.lossPoints.add(new PolicyValue(result.currentPrice, 0));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(result.upperPrice, axisScaleTemp));
            result.lossPoints.add(new PolicyValue(result.currentPrice, 0));
        } else {  //牛市
            result.profitPoints.clear();
            result.profitPoints.add(new PolicyValue(result.currentPrice, 0));
            result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
            result.profitPoints.add(new PolicyValue(result.upperPrice, nk_Xiaoyu0));
            result.profitPoints.add(new PolicyValue(result.currentPrice, 0));
            result.lossPoints.clear();
            result.lossPoints.add(new PolicyValue(result.lowerPrice, axisScaleTemp));
            result.lossPoints.add(new PolicyValue(result.currentPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, axisScaleTemp));
        }

        view.updateResult(result);
    }
}
