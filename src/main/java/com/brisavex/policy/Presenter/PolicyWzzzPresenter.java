/*
 * Computes a two-leg position's break-even prices, maximum profit and loss, and payoff chart
 * geometry. It reads both legs' quotes, prices and hand count from the view, fills the single
 * PolicyDoubleResult it owns, and passes it back through view.updateResult. calculate runs in a
 * fixed order: break-evens, then x range, payoff at key prices, max profit and loss, an optional
 * axis rebuild, and finally y labels and filled polygons chosen by the signs of the payoff values.
 * A zero in currentPrice or pointCount marks a missing break-even throughout.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 计算双腿策略的盈亏平衡点、最大盈亏和损益图坐标
 */
public class PolicyWzzzPresenter{
    private static final String logTag = "PolicyWzzzPresenter";

    private final IPolicyDoubleView view;
    /**
     * One result object is reused by every calculate call: it is cleared at the start and then
     * handed to the view, so the view always receives this same instance.
     */
    private final PolicyDoubleResult result; // 策略结果
    
    public PolicyWzzzPresenter(IPolicyDoubleView view) {
        this.view = view;
        this.result = new PolicyDoubleResult();
    }

    public void calculate() {
        StockInfo stockInfo1 = view.getLeftStock();
        StockInfo stockInfo2 = view.getRightStock();
        // Returning here happens before clear, so the previous result stays untouched and the view
        // is not updated.
        if (stockInfo1 == null || stockInfo2 == null) return;
        result.clear();
        int handCount = view.getHandNum();

        // The code treats p1 and p2 as the low and high ends of the price range. P1 and P2 are the
        // leg prices entered in the view.
        int p1 = stockInfo1.zxj;
        int P1 = view.getLeftPrice();
        int p2 = stockInfo2.zxj;
        int P2 = view.getRightPrice();

        short UNIT1 = stockInfo1.VOLUNIT;
        short UNIT2 = stockInfo2.VOLUNIT;
        // y 为每一份的价值
        float y1, y2;
        // For example, VOLUNIT 10000 with priceTimes 4 gives y = 10000 / 10^4 = 1.0.
        y1 = NumConverter.divide(UNIT1, Math.pow(10, (double) stockInfo1.priceTimes), stockInfo1.priceTimes);
        y2 = NumConverter.divide(UNIT2, Math.pow(10, (double) stockInfo2.priceTimes), stockInfo2.priceTimes);
        L.i(logTag, " UNIT1:"+UNIT1+" UNIT2:"+UNIT2);
        L.i(logTag, "P1:"+P1+" P2:"+P2+" y1:"+y1+" y2:"+y2);
        // Only the first leg's priceTimes formats the x labels. The break-even that follows solves
        // -P1*y1 + (S - p2 + P2)*y2 = 0 for a price S between p1 and p2. For example, p1=1000,
        // p2=1200, P1=20, P2=50 and y1=y2=1 give 1150 + 20 = 1170.
        byte priceTimes = stockInfo1.priceTimes;
        // 盈亏平衡点1
        result.currentPrice = Math.round((p2 - P2) + (P1 * y1 / y2));
        // 如果 计算出来的盈亏平衡点1不在 行权价区间内，则不显示
        if (result.currentPrice < p1 || result.currentPrice > p2) {
            // With P1=50 and P2=20 instead, the same inputs give 1230, which is above p2, so
            // break-even 1 is dropped to the zero marker.
            L.i(logTag, "盈亏平衡点1不成立--->" + result.currentPrice);
            result.currentPrice = 0;
        }
        // 盈亏平衡点2不成立的情况有两种，一 UNIT1 == UNIET2, 二 数值超出行权区间
        if (UNIT1 != UNIT2) {
            // Solves (p1 - S - P1)*y1 + (S - p2 + P2)*y2 = 0 for S below p1. The unit guard skips
            // the division by y1 - y2 when the units match. Example: y1=2, y2=1, p1=1000, P1=30,
            // p2=1200, P2=50 gives (970*2 - 1150) / 1 = 790.
            result.pointCount = Math.round(((p1 - P1) * y1 - (p2 - P2) * y2) / (y1 - y2));
            // The accepted range runs from 0 to p2, so any negative result is discarded.
            if (result.pointCount > p2 || result.pointCount < 0) {
                L.i(logTag, "盈亏平衡点2不成立--->" + result.pointCount);
                result.pointCount = 0;
            }
        }
        L.i(logTag, "ykph:" + result.currentPrice + "  ykph2:" + result.pointCount);
        // 中点、右端点、左端点
        int P0, Pt, Pb;
        // The x axis is laid out around a centre P0, with labels Pb and Pt. After this chain, both
        // ends are mirrored outward from P0. With breaks at 790 and p2=1200, P0 = 995, Pb = 790,
        // Pt = 1200, giving a range of 585..1405.
        if (result.currentPrice != 0 && result.pointCount != 0) {
            P0 = Math.round((result.pointCount + p2) / 2f);
            // This lowerPrice only decides the branch below. lowerPrice is recomputed from Pb once
            // the chain ends.
            result.lowerPrice = result.pointCount * 2 - P0;
            if (result.lowerPrice < 0) {
                result.lowerPrice = 0;
                // Placing the labels at half and one and a half times P0 keeps the later lower end
                // near zero instead of negative.
                Pt = (Math.round((P0 + (P0 / 2f))));
                Pb = (Math.round((P0 / 2f)));
            } else {
                Pb = result.pointCount;
                Pt = p2;
            }
        } else if (result.currentPrice != 0) {
            P0 = result.currentPrice;
            // The farther strike becomes one label and is mirrored across the break-even. For
            // example, 1170 with 1000..1200 gives Pb=1000 and Pt=1340, so the range is 830..1510.
            if (Math.abs(result.currentPrice - p1) > Math.abs(result.currentPrice - p2)) {
                Pb = p1;
                Pt = result.currentPrice * 2 - p1;
            } else {
                Pb = result.currentPrice * 2 - p2;
                Pt = p2;
            }
        } else if (result.pointCount != 0) {
            P0 = result.pointCount;
            // Pb mirrors p2 across the break-even. For example, 790 with p2=1200 gives Pb=380.
            Pb = result.pointCount * 2 - p2;
            Pt = p2;
            result.lowerPrice = Pb * 2 - result.pointCount;
        } else {
            // With no break-even, the range is centred on the strikes. For example, 1000..1200
            // gives P0=1100 and a range of 900..1300.
            P0 = Math.round((p1 + p2) / 2f);
            Pb = p1;
            Pt = p2;
        }

        // Each end lies twice as far from P0 as its label, so the labels sit halfway between the
        // centre and the edges.
        result.upperPrice = Pt * 2 - P0;
        result.lowerPrice = Pb * 2 - P0;
        L.i(logTag, "maxX:"+result.upperPrice+" minX:"+result.lowerPrice);
        float SyzMax, syzMin, Syz1, Syz2, Syz3, Syz4;
        // Each value is the same piecewise-linear payoff times handCount, evaluated at a different
        // price: Syz1 at p1, Syz2 at lowerPrice, Syz3 at price 0, and Syz4 at or above p2. Above
        // p2 both legs are fixed (-P1*y1 + P2*y2), so the line is flat there.
        Syz1 = ((p1 - p2 + P2) * y2 - P1 * y1) * handCount;
        Syz2 = ((p1 - result.lowerPrice - P1) * y1 + (result.lowerPrice + (P2 - p2)) * y2) * handCount;
        Syz3 = ((p1 - P1) * y1 + (P2 - p2) * y2) * handCount;
        Syz4 = (P2 * y2 - P1 * y1) * handCount;
        int iSyz1, iSyz2, iSyz4, iSyzMax, iSyzMin;
        // The rounded values, not the floats, choose the chart branch and give the polygon
        // heights.
        iSyz2 = Math.round(Syz2);
        iSyz1 = Math.round(Syz1);
        iSyz4 = Math.round(Syz4);
        L.i(logTag, "SyzMax:" + result.axisScale + " syzMin:" + result.lineCount + " MaxX--Syz:" + iSyz2);
        // 算大盈
        SyzMax = Math.max(Math.max(Math.max(Syz1, Syz2), Syz4), Syz3);
        // Max profit is the largest of the four payoff values as a two-decimal string. A value
        // that never exceeds zero is reported as 0.00.
        if (SyzMax <= 0) {
            result.maxProfit = "0.00";
        } else {
            result.maxProfit = BigDecimal.valueOf(SyzMax).setScale(2, RoundingMode.HALF_UP).toString();
        }
        // 算大亏
        syzMin = Math.min(Math.min(Math.min(Syz1, Syz2), Syz4), Syz3);
        // Max loss keeps its minus sign. A value that never drops below zero is reported as 0.00.
        if (syzMin >= 0) {
            result.maxLoss = "0.00";
        } else {
            result.maxLoss = BigDecimal.valueOf(syzMin).setScale(2, RoundingMode.HALF_UP).toString();
            L.e(logTag, "mShowResult bigLoss: " + result.maxLoss);
        }

        // Equal rounded payoffs at lowerPrice and p1 mean the line below p1 is level. Break-even 2
        // is then dropped, and the axis is rebuilt around the strikes.
        if (iSyz1 == iSyz2 && result.pointCount != 0 && result.currentPrice == 0) {
            P0 = Math.round((p1 + p2) / 2f);
            result.upperPrice = p2 * 2 - P0;
            result.lowerPrice = p1 * 2 - P0;
            result.pointCount = 0;
            L.i(logTag, "不显示盈亏平衡点2");
            Pb = p1;
            Pt = p2;
        } else if (iSyz1 == iSyz2 && result.pointCount != 0 && result.currentPrice != 0) {
            P0 = result.currentPrice;
            if (Math.abs(result.currentPrice - p1) > Math.abs(result.currentPrice - p2)) {
                Pb = p1;
                Pt = result.currentPrice * 2 - p1;
            } else {
                Pb = result.currentPrice * 2 - p2;
                Pt = p2;
            }
            result.upperPrice = Pt * 2 - result.currentPrice;
            result.lowerPrice = Pb * 2 - result.currentPrice;
            result.pointCount = 0;
            L.i(logTag, "有2个盈亏平衡点 坐标调整 不显示盈亏平衡点2");
        }

        // Labels run from top to bottom after the leading 损益值 entry. Each branch below adds 9
        // numeric labels across 8 equal steps.
        result.labels.clear();
        result.labels.add("损益值");
        float spacing1 = 0, spacing2 = 0;
        float spacing = 0;
        // This branch is taken when all three payoffs are positive. For example, a maximum of 800
        // gives spacing 100, labels 800, 700 down to 0, and yAxisTop 900, one step above the top
        // label.
        if (iSyz2 > 0 && iSyz1 > 0 && iSyz4 > 0) {
            L.i(logTag, "---全红---");
            iSyzMax = Math.max(Math.max(iSyz2, iSyz1), iSyz4);
            result.labels.add(String.valueOf(iSyzMax)); // Y轴上添加最大值
            // 8 段
            spacing = iSyzMax / 8.0f;
            L.i(logTag, "spacing:" + spacing);
            for (int i = 7; i >= 0; i--) {
                // 这里 i 为格数
                result.labels.add(BigDecimal.valueOf(spacing * i).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.yAxisTop = BigDecimal.valueOf(spacing * 9).setScale(0, RoundingMode.HALF_UP).intValue();

            // Each polygon closes by repeating its first point on the zero line.
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, iSyz1));
            result.lossPoints.add(new PolicyValue(p1, iSyz1));
            result.lossPoints.add(new PolicyValue(p2, iSyz4));
            result.lossPoints.add(new PolicyValue(result.upperPrice, iSyzMax));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));

        } else if (iSyz2 < 0 && iSyz1 < 0 && iSyz4 < 0) {
            // 全为绿
            L.i(logTag, "---全为绿---");
            // This branch mirrors the all-positive case below zero. yAxisTop is one step above the
            // zero label.
            iSyzMin = Math.min(Math.min(iSyz2, iSyz1), iSyz4);
            // The division keeps the fraction, so -805 gives spacing 100.625 and the last label
            // -805 sits below -704.
            spacing = Math.abs(iSyzMin / 8f);
            L.i(logTag, "spacing:" + spacing);
            // y轴上由绿填满
            for (int i = 0; i >= -7; i--) {
                result.labels.add(BigDecimal.valueOf(spacing * i).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.labels.add(String.valueOf(iSyzMin));
            result.yAxisTop = BigDecimal.valueOf(spacing).setScale(0, RoundingMode.HALF_UP).intValue();

            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, iSyzMin));
            result.profitPoints.add(new PolicyValue(p1, iSyz1));
            result.profitPoints.add(new PolicyValue(p2, iSyz4));
            result.profitPoints.add(new PolicyValue(result.upperPrice, iSyz4));
            result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));

        } else if (iSyz4 > 0 && iSyz1 < 0 && iSyz2 < 0) {
            L.i(logTag, "---左下红右上绿---");
            // 取较小值
            iSyzMin = Math.min(iSyz1, iSyz2);
            // 纵向坐标范围
            float axisScale = NumConverter.FloatDecimal(Math.abs(iSyzMin) + Math.abs(iSyz4), 8, 1);
            L.i(logTag, "spacing:" + axisScale);
            // t is the number of steps below zero, clamped to 1..7 so that each side of zero keeps
            // at least one of the 8 steps. begin is the number of steps above zero.
            int t = Math.round(Math.abs(iSyzMin) / axisScale);
            if (t == 8) t = 7;
            if (t == 0) t = 1;
            int begin = 8 - t;
            spacing1 = NumConverter.FloatDecimal(iSyz4, begin, 1);
            spacing2 = NumConverter.FloatDecimal(Math.abs(iSyzMin), t, 1);
            // The larger of the two per-side spacings is used, so both the top value and the
            // bottom value fit within their steps.
            spacing = Math.max(spacing1, spacing2);
            // j 为格数
            for (int j = begin; j >= -t; j--) {
                result.labels.add(BigDecimal.valueOf(spacing * j).setScale(0, RoundingMode.HALF_UP).toString());
            }
            // yAxisTop is one step above the highest label, begin*spacing.
            result.yAxisTop = BigDecimal.valueOf(spacing * (9 - t)).setScale(0, RoundingMode.HALF_UP).intValue();
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, iSyz2));
            result.profitPoints.add(new PolicyValue(p1, iSyz1));
            // The profit polygon returns to zero at P0. The loss polygon continues from P0 through
            // p2 to the right end.
            result.profitPoints.add(new PolicyValue(P0, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));

            result.lossPoints.add(new PolicyValue(P0, 0));
            result.lossPoints.add(new PolicyValue(p2, iSyz4));
            result.lossPoints.add(new PolicyValue(result.upperPrice, iSyz4));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(P0, 0));

        } else if (iSyz4 > 0 && iSyz1 < 0 && iSyz2 > 0) {
            L.i(logTag, "---红- 绿 -红---");
            // The payoff is positive at lowerPrice and above p2 but negative at p1, so it crosses
            // zero twice, at pointCount and currentPrice.
            iSyzMin = Math.max(iSyz4, iSyz2);
            // 纵向坐标范围
            float axisScale = NumConverter.FloatDecimal(Math.abs(iSyzMin) + Math.abs(iSyz1), 8, 1);
            L.i(logTag, "spacing:" + axisScale);
            int t = Math.round(Math.abs(iSyz1) / axisScale);
            if (t == 8) t = 7;
            if (t == 0) t = 1;
            int begin = 8 - t;
            spacing1 = NumConverter.FloatDecimal(iSyzMin, begin, 1);
            spacing2 = NumConverter.FloatDecimal(Math.abs(iSyz1), t, 1);
            spacing = Math.max(spacing1, spacing2);
            // j 为格数
            for (int j = begin; j >= -t; j--) {
                result.labels.add(BigDecimal.valueOf(spacing * j).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.yAxisTop = BigDecimal.valueOf(spacing * (9 - t)).setScale(0, RoundingMode.HALF_UP).intValue();
            // 左红上
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, iSyz2));
            // The positive region dips to zero between the two break-evens. The negative triangle
            // fills that gap, with p1 as its bottom point.
            result.lossPoints.add(new PolicyValue(result.pointCount, 0));
            result.lossPoints.add(new PolicyValue(result.currentPrice, 0));
            result.lossPoints.add(new PolicyValue(p2, iSyz4));
            result.lossPoints.add(new PolicyValue(result.upperPrice, iSyz4));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));

            // 中绿下
            result.profitPoints.add((new PolicyValue(result.pointCount, 0)));
            result.profitPoints.add((new PolicyValue(p1, iSyz1)));
            result.profitPoints.add((new PolicyValue(result.currentPrice, 0)));
            result.profitPoints.add((new PolicyValue(result.pointCount, 0)));

        } else if (iSyz1 <= 0 || iSyz4 <= 0 || iSyz2 >= 0) {
            L.i(logTag, "---绿--绿--红---");

            // Here the payoffs at p1 and p2 give the lower extreme, and the payoff at lowerPrice
            // gives the upper one.
            iSyzMin = Math.min(iSyz1, iSyz4);
            // 纵向坐标范围
            float axisScale = NumConverter.FloatDecimal(Math.abs(iSyzMin) + Math.abs(iSyz2), 8, 1);
            L.i(logTag, "spacing:" + axisScale);
            int t = Math.round(Math.abs(iSyzMin) / axisScale);
            if (t == 8) t = 7;
            if (t == 0) t = 1;
            int begin = 8 - t;
            spacing1 = NumConverter.FloatDecimal(iSyz2, begin, 1);
            spacing2 = NumConverter.FloatDecimal(Math.abs(iSyzMin), t, 1);
            spacing = Math.max(spacing1, spacing2);

            for (int j = begin; j >= -t; j--) {
                result.labels.add(BigDecimal.valueOf(spacing * j).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.yAxisTop = BigDecimal.valueOf(spacing * (9 - t)).setScale(0, RoundingMode.HALF_UP).intValue();

            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, iSyz4));
            result.profitPoints.add(new PolicyValue(p2, iSyz4));
            result.profitPoints.add(new PolicyValue(p1, iSyz1));
            result.profitPoints.add(new PolicyValue(P0, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            // 上下红
            result.lossPoints.add(new PolicyValue(P0, 0));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(result.upperPrice, iSyz2));
            result.lossPoints.add(new PolicyValue(P0, 0));

        } else {
            L.i(logTag, "---绿--红--红---");
            // The payoff at lowerPrice is scaled as the negative side, and the larger of the
            // values at p1 and p2 is scaled as the positive side.
            iSyzMax = Math.max(iSyz1, iSyz4);
            // 纵向坐标范围
            float axisScale = NumConverter.FloatDecimal(Math.abs(iSyzMax) + Math.abs(iSyz2), 8, 1);
            L.i(logTag, "spacing:" + axisScale);
            int t = Math.round(Math.abs(iSyz2) / axisScale);
            if (t == 8) t = 7;
            if (t == 0) t = 1;
            spacing1 = NumConverter.FloatDecimal(Math.abs(iSyz2), t, 1);
            spacing2 = NumConverter.FloatDecimal(Math.abs(iSyzMax), 8 - t, 1);
            spacing = Math.max(spacing1, spacing2);
            // j 为格数
            for (int j = 8 - t; j >= -t; j--) {
                result.labels.add(BigDecimal.valueOf(spacing * j).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.yAxisTop = BigDecimal.valueOf(spacing * (9 - t)).setScale(0, RoundingMode.HALF_UP).intValue();

            result.lossPoints.add(new PolicyValue(P0, 0));
            result.lossPoints.add(new PolicyValue(p1, iSyz1));
            result.lossPoints.add(new PolicyValue(p2, iSyz4));
            result.lossPoints.add(new PolicyValue(result.upperPrice, iSyz4));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(P0, 0));
            // 上下绿
            result.profitPoints.add(new PolicyValue(P0, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, iSyz2));
            result.profitPoints.add(new PolicyValue(P0, 0));
        }

        L.i(logTag, " spacing1:" + spacing1 + " spacing2:" + spacing2);
        // stepValue is ten times the final label spacing, rounded to a whole number.
        result.stepValue = BigDecimal.valueOf(spacing * 10).setScale(0, RoundingMode.HALF_UP).intValue();
        // -------x坐标-------
        result.priceLabels.clear();
        // The x labels are Pb, P0 and Pt in integer price units, each converted with the first
        // leg's priceTimes, followed by the axis text 股价.
        result.priceLabels.add(NumConverter.Int2Decimal(Pb, priceTimes, priceTimes));
        result.priceLabels.add(NumConverter.Int2Decimal(P0, priceTimes, priceTimes));
        result.priceLabels.add(NumConverter.Int2Decimal(Pt, priceTimes, priceTimes));
        result.priceLabels.add("股价");

        // A break-even is converted to text only when it is present, so a dropped break-even keeps
        // whatever text clear left.
        if (result.currentPrice != 0)
            result.currentPriceText = NumConverter.Int2Decimal(result.currentPrice, priceTimes, priceTimes);
        if (result.pointCount != 0)
            result.title = NumConverter.Int2Decimal(result.pointCount, priceTimes, priceTimes);

        view.updateResult(result);
    }
}
