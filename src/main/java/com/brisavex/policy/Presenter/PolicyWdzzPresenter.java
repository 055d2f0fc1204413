/*
 * Computes a two-leg option strategy's break-even prices, its payoff at three chart prices, its
 * maximum profit and loss, and the axis labels and filled polygons needed to draw its payoff
 * chart. PolicyWdzzPresenter reads both legs' quotes, the prices entered for them and the hand
 * count from an IPolicyDoubleView. It writes everything into one PolicyDoubleResult that it owns
 * and reuses, then hands that object back through updateResult at the end of calculate. Prices
 * stay integers scaled by the stock's price precision until the final label formatting. A
 * break-even outside its valid range is stored as 0, and the later branches test for 0 to mean
 * that point is absent.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 类描述 期权-增值策略，双腿-无风险增值-计算逻辑负责层
 */

public class PolicyWdzzPresenter {

    private static final String logTag = "PolicyWdzzPresenter";
    /**
     * Supplies both legs' quotes, their entered prices and the hand count, and receives the
     * finished result.
     */
    private final IPolicyDoubleView view;
    /**
     * Created once and refilled by every calculate call, so each run starts with result.clear();
     * the view always receives this same instance.
     */
    private final PolicyDoubleResult result;

    public PolicyWdzzPresenter(IPolicyDoubleView view) {
        this.view = view;
        result = new PolicyDoubleResult();
    }

    /**
     * Runs the whole calculation in one pass. When either leg's quote is missing it returns before
     * clearing, so the previous result stays as it was. Each derived value is written into result
     * before the single updateResult call at the end.
     */
    public void calculate() {
        StockInfo stockL = view.getLeftStock();
        StockInfo stockR = view.getRightStock();
        if (stockL == null || stockR == null) return;
        result.clear();
        int num = view.getHandNum();
        int c1 = stockL.zxj;
        int money1 = view.getLeftPrice();
        short unit1 = stockL.VOLUNIT;
        int y = stockR.zxj;
        int money2 = view.getRightPrice();
        short unit2 = stockR.VOLUNIT;
        //按价格精度换算交易单位
        float y1 = NumConverter.divide(unit1, Math.pow(10, stockL.priceTimes), stockL.priceTimes);
        // y1 and y2 come from each leg's volume unit and its own price precision, passed to
        // NumConverter.divide with 10 to that power. They weight each leg's price differences in
        // every payoff formula below.
        float y2 = NumConverter.divide(unit2, Math.pow(10, stockR.priceTimes), stockR.priceTimes);
        L.i(logTag, " UNIT1:" + stockL.VOLUNIT + " UNIT2:" + stockR.VOLUNIT);
        L.i(logTag, "C1:" + money1 + " C2:" + money2 + " y1:" + y1 + " y2:" + y2);

        // Only the left leg's precision is used to format every price label at the end.
        byte xinE = stockL.priceTimes;

        //盈亏平衡点1
        result.currentPrice = Math.round((y + money2) - ((money1 * y1) / y2));
        //不在右腿与左腿价格之间则不成立
        if (result.currentPrice < y || result.currentPrice > c1) {
            // Break-even 1 is the zero of the payoff between the legs, (y + money2 - P)*y2 -
            // money1*y1, so it only holds inside [y, c1]. E.g. y=100, c1=200, money2=30, money1=20
            // and y1=y2 give 110, which is kept; money1=40 with y1=2*y2 gives 50, which is
            // dropped.
            L.i(logTag, "盈亏平衡点1不成立--->" + result.currentPrice);
            // Zero marks break-even 1 as absent for every later check.
            result.currentPrice = 0;
        }

        //非同乘数
        if (unit1 != unit2) {
            // This solves the payoff above c1, (P - c1 - money1)*y1 + (y + money2 - P)*y2 = 0, for
            // P. It runs only when the units differ, because y1 - y2 is the divisor. With equal
            // units, pointCount is not assigned here and keeps whatever result.clear() left.
            result.pointCount = Math.round(((c1 + money1) * y1 - (y + money2) * y2) / (y1 - y2));
            //平衡点2低于左腿价格则不成立
            if (result.pointCount < c1) {
                // Break-even 2 only counts at or above c1, where that payoff formula applies.
                L.i(logTag, "盈亏平衡点2不成立--->" + result.pointCount);
                result.pointCount = 0;
            }
        }

        L.i(logTag, "ykph:" + result.currentPrice + "  ykph2:" + result.pointCount);

        // min and max are the price span printed under the chart, and center is its middle label.
        // The branches below set them from whichever break-evens survived.
        int min, max, center;
        if (result.currentPrice != 0 && result.pointCount != 0) {
            //两个平衡点都成立
            center = Math.round((y + result.pointCount) / 2f);
            // With both break-evens, the span runs from y to break-even 2, and center is their
            // rounded midpoint; e.g. y=100 and pointCount=250 give 175.
            min = y;
            max = result.pointCount;
        } else if (result.currentPrice != 0) {
            //只有一个平衡点1
            center = result.currentPrice;
            //1.往右移动
            if (Math.abs(center - c1) > Math.abs(center - y)) {
                // The span is mirrored around break-even 1 so that it sits in the middle. When it
                // is nearer y, the span ends at c1 and starts as far left again; otherwise it
                // starts at y. E.g. with y=100 and c1=200, break-even 120 gives 40..200, and 170
                // gives 100..240.
                min = center * 2 - c1;
                max = c1;
            }
            //2.往左移动
            else {
                min = y;
                max = center * 2 - y;
            }

        } else if (result.pointCount != 0) {
            //只有一个平衡点2
            center = result.pointCount;
            result.lowerPrice = y * 2 - center;
            // With only break-even 2, the span starts at y and is mirrored about the break-even;
            // e.g. y=100 and pointCount=250 give max 400.
            min = y;
            max = center * 2 - y;
        } else {
            //没有平衡点
            center = Math.round((y + c1) / 2f);
            // With no break-even, the span is y to c1 around their midpoint.
            min = y;
            max = c1;
        }

        //两边分度平均
        result.upperPrice = max * 2 - center;
        // These extend the span outward by its distance from center on each side, giving the
        // outermost x values of the chart polygons; e.g. min=100, max=240 and center=170 give 30
        // and 310.
        result.lowerPrice = min * 2 - center;

        L.i(logTag, "maxX:" + result.upperPrice + " minX:" + result.lowerPrice);

        //左腿价格处收益值
        float h_yl = (((y + money2 - c1) * y2) - (money1 * y1)) * num;
        //右腿价格处收益值
        float l_yl = ((money2 * y2) - (money1 * y1)) * num;
        //最大点xx-----收益值
        float maxX_yl = (((result.upperPrice - c1 - money1) * y1) + ((y + money2 - result.upperPrice) * y2)) * num;


        //收益值取整
        int H_Syz = Math.round(maxX_yl);
        // h_yl, l_yl and maxX_yl are the payoff times num at c1, at y and at upperPrice, built
        // from the same leg terms as the break-evens. Their rounded forms H_Syz2, l_syz and H_Syz
        // pick the chart layout by sign below.
        int H_Syz2 = Math.round(h_yl);
        int l_syz = Math.round(l_yl);


        L.i(logTag, "SyzMax:" + result.axisScale + " syzMin:" + result.lineCount + " MaxX--Syz:" + H_Syz);

        //结果右上 最大盈利 、最大亏损  （单个收益值取最大）
        //只可能有一个最大盈利值，保留两个小数位
        float max_syz = Math.max(Math.max(h_yl, l_yl), maxX_yl);//去最大
        // Maximum profit is taken over only the three sampled prices, and it shows 0.00 when none
        // is positive. Otherwise it is rounded half-up to two decimals, e.g. 37.5 becomes "37.50".
        if (max_syz <= 0) {
            result.maxProfit = "0.00";
        } else {//有一个最大盈利值
            BigDecimal bdMax = BigDecimal.valueOf(max_syz);
            bdMax = bdMax.setScale(2, RoundingMode.HALF_UP);
            result.maxProfit = bdMax.toString();

        }

        //只可能有一个最大亏损值，保留两个小数位
        float min_syz = Math.min(Math.min(h_yl, l_yl), maxX_yl);//取最小
        // Maximum loss keeps its minus sign, e.g. -37.5 gives "-37.50"; a minimum of zero or above
        // shows 0.00.
        if (min_syz >= 0) {//无亏损值
            result.maxLoss = "0.00";
        } else {//有一个亏损值
            BigDecimal bdMin = BigDecimal.valueOf(min_syz);
            bdMin = bdMin.setScale(2, RoundingMode.HALF_UP);
            result.maxLoss = bdMin.toString();
            L.e(logTag, "mShowResult bigLoss: " + result.maxLoss);
        }

        // spacing1 and spacing2 are the candidate steps for the positive and negative sides. They
        // stay 0 in the all-positive and all-negative layouts and are only logged afterwards.
        float spacing1 = 0, spacing2 = 0;

        //YKPH这块显示问题（如果就一个平衡点需要判断）

        //1.针对反常的图表做处理
        if (H_Syz2 == H_Syz && result.pointCount != 0 && result.currentPrice == 0) {
            // Both adjustments run only when the payoffs at c1 and at upperPrice round to the same
            // value. With only break-even 2, the chart falls back to y..c1 around their midpoint,
            // and pointCount is zeroed so it gets no title later.
            center = Math.round((y + c1) / 2f);
            //只有在中点的时候才需要
            //不显示盈平衡点2
            result.upperPrice = c1 * 2 - center;
            result.lowerPrice = y * 2 - center;
            result.pointCount = 0;
            L.i(logTag, "不显示盈亏平衡点2");
            max = c1;
            min = y;
        } else if (H_Syz2 == H_Syz && result.pointCount != 0 && result.currentPrice != 0) {
            //判断那边距离远
            //如果平衡点1往右移动
            int yykp1 = result.currentPrice;
            // With both break-evens, this repeats the single break-even-1 mirroring from above and
            // hides break-even 2 by zeroing pointCount.
            if (Math.abs(yykp1 - c1) > Math.abs(yykp1 - y)) {
                min = yykp1 * 2 - c1;
                max = c1;
            } else {
                min = y;
                max = yykp1 * 2 - y;
            }
            //不显示盈平衡点2
            result.upperPrice = max * 2 - yykp1;
            result.lowerPrice = min * 2 - yykp1;
            center = yykp1;
            result.pointCount = 0;
            L.i(logTag, "不显示盈亏平衡点2");
        }


        //二、根据盈亏正负值判断 坐标值
        //结果中心上和中心下

        //清除集合
        result.labels.clear();
        // labels holds the y-axis header first, then tick values from top to bottom as each branch
        // below adds them.
        result.labels.add("损益值");

        //步长
        float stepVal;
        //1、全为正
        if (H_Syz > 0 && H_Syz2 > 0 && l_syz > 0) {
            // All three payoffs are positive, so nine ticks run from max_number down to 0 in
            // eighths; e.g. 800 gives 800, 700, ..., 0, with yAxisTop one step higher at 900.
            L.i(logTag, "---全红---");
            //最大值才用来做真实步长，显示费用
            int max_number = Math.max(Math.max(H_Syz, H_Syz2), l_syz);
            result.labels.add(String.valueOf(max_number));
            float spacing = max_number / 8.0f;
            L.i(logTag, "spacing:" + spacing);

            for (int i = 7; i >= 0; i--) {
                float num_tmp = i * spacing;
                //四舍五入，保留整型
                BigDecimal num_bg = BigDecimal.valueOf(num_tmp);
                num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
                result.labels.add(num_bg.toString());
            }
            float yAxisTop = spacing * 9;
            BigDecimal num_bg = BigDecimal.valueOf(yAxisTop);
            num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
            result.yAxisTop = num_bg.intValue();
            // The whole payoff outline, traced left to right along the curve and back along zero
            // to its first point, goes into lossPoints in this layout.
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, l_syz));
            result.lossPoints.add(new PolicyValue(y, l_syz));
            result.lossPoints.add(new PolicyValue(c1, H_Syz2));
            result.lossPoints.add(new PolicyValue(result.upperPrice, H_Syz));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));

            //步长间隔
            stepVal = spacing;

        } else if (H_Syz < 0 && H_Syz2 < 0 && l_syz < 0) {//2.全为绿色
            // All three payoffs are negative, so ticks run from 0 down to min_number in eighths;
            // e.g. -800 gives 0, -100, ..., -800, with yAxisTop one step above zero at 100.
            L.i(logTag, "---全为绿---");
            //最小值才用来做真实步长，显示费用
            int min_number = Math.min(Math.min(H_Syz, H_Syz2), l_syz);

            //整数步长
            float spacing = Math.abs(min_number / 8.0f);
            L.i(logTag, "spacing:" + spacing);

            for (int i = 0; i >= -7; i--) {
                float num_tmp = i * spacing;
                //四舍五入，保留整型
                BigDecimal num_bg = BigDecimal.valueOf(num_tmp);
                num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
                result.labels.add(num_bg.toString());
            }

            result.labels.add(String.valueOf(min_number));
            float yAxisTop = spacing * 1;
            BigDecimal num_bg = BigDecimal.valueOf(yAxisTop);
            num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
            result.yAxisTop = num_bg.intValue();
            // The same closed outline as the all-positive case, placed in profitPoints for this
            // layout.
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, l_syz));
            result.profitPoints.add(new PolicyValue(y, l_syz));
            result.profitPoints.add(new PolicyValue(c1, H_Syz2));
            result.profitPoints.add(new PolicyValue(result.upperPrice, H_Syz));
            result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));


            //步长间隔
            stepVal = spacing;
        } else if (l_syz > 0 && H_Syz2 < 0 && H_Syz < 0) {//3.左红
            // Positive at y but negative at c1 and upperPrice. The step comes from the full span,
            // the deepest loss plus l_syz, which is passed to FloatDecimal with 8 intervals and 1
            // decimal place.
            L.i(logTag, "---左红右绿---");
            //需要注意要两侧显示，最大值
            //最小值才用来做真实步长，显示费用
            int min_number = Math.min(H_Syz2, H_Syz);

            float spacing = NumConverter.FloatDecimal((Math.abs(min_number) + Math.abs(l_syz)), 8, 1);

            L.i(logTag, "spacing:" + spacing);

            //需要计算那边先用尽
            int count = Math.round(Math.abs(min_number) / spacing);
            //减1 处理只有一个值的情况
            if (count == 8)
                count = 7;
            // count is how many of the 8 intervals lie below zero. Values of 0 and 8 become 1 and
            // 7, so each side keeps at least one interval.
            if (count == 0)
                count = 1;

            spacing1 = NumConverter.FloatDecimal(l_syz, 8 - count, 1);
            spacing2 = NumConverter.FloatDecimal(Math.abs(min_number), count, 1);
            // Each side gets its own step over its share of intervals, and the larger one is used
            // so that both extremes fit on the axis.
            stepVal = Math.max(spacing2, spacing1);

            // This gives nine labels, from (8 - count) steps above zero to count steps below. E.g.
            // count=3 and stepVal=100 give 500 down to -300, and yAxisTop (9 - count)*stepVal =
            // 600 sits one step above the top label.
            for (int i = 8 - count; i >= -count; i--) {
                float num_tmp = i * stepVal;
                //四舍五入，保留整型
                BigDecimal num_bg = BigDecimal.valueOf(num_tmp);
                num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
                result.labels.add(num_bg.toString());
            }

            float yAxisTop = (9 - count) * stepVal;
            BigDecimal num_bg = BigDecimal.valueOf(yAxisTop);
            num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
            result.yAxisTop = num_bg.intValue();
            // The positive part left of center goes to lossPoints, and the negative part from
            // center through c1 to upperPrice goes to profitPoints, each closed on its first
            // point; center is used as the zero crossing.
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, l_syz));
            result.lossPoints.add(new PolicyValue(y, l_syz));
            result.lossPoints.add(new PolicyValue(center, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));

            result.profitPoints.add(new PolicyValue(center, 0));
            result.profitPoints.add(new PolicyValue(c1, H_Syz2));
            result.profitPoints.add(new PolicyValue(result.upperPrice, H_Syz));
            result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
            result.profitPoints.add(new PolicyValue(center, 0));

        } else if (l_syz > 0 && H_Syz2 < 0 && H_Syz > 0) {//4.红绿红
            // Positive at y and at upperPrice, negative at c1. The span is the larger positive
            // value plus the dip at c1, and count is sized from that dip.
            L.i(logTag, "---红- 绿 -红---");
            //最小值才用来做真实步长，显示费用
            int min_number = Math.abs(Math.max(l_syz, H_Syz)) + Math.abs(H_Syz2);

            float spacing = NumConverter.FloatDecimal(min_number, 8, 1);

            L.i(logTag, "spacing:" + spacing);

            //需要计算那边先用尽
            int count = Math.round(Math.abs(H_Syz2) / spacing);
            //减1 处理只有一个值的情况
            if (count == 8)
                count = 7;
            if (count == 0)
                count = 1;

            spacing1 = NumConverter.FloatDecimal(l_syz, 8 - count, 1);
            spacing2 = NumConverter.FloatDecimal(Math.abs(H_Syz2), count, 1);
            stepVal = Math.max(spacing2, spacing1);

            for (int i = 8 - count; i >= -count; i--) {
                float num_tmp = i * stepVal;
                //四舍五入，保留整型
                BigDecimal num_bg = BigDecimal.valueOf(num_tmp);
                num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
                result.labels.add(num_bg.toString());
            }


            float yAxisTop = (9 - count) * stepVal;
            BigDecimal num_bg = BigDecimal.valueOf(yAxisTop);
            num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
            result.yAxisTop = num_bg.intValue();
            // Both positive wings form one polygon, joined along zero between break-even 1 and
            // break-even 2. The dip at c1 is a triangle between those same two break-evens.
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, l_syz));
            result.lossPoints.add(new PolicyValue(y, l_syz));

            result.lossPoints.add(new PolicyValue(result.currentPrice, 0));
            result.lossPoints.add(new PolicyValue(result.pointCount, 0));
            result.lossPoints.add(new PolicyValue(result.upperPrice, H_Syz));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));

            result.profitPoints.add(new PolicyValue(result.currentPrice, 0));
            result.profitPoints.add(new PolicyValue(c1, H_Syz2));
            result.profitPoints.add(new PolicyValue(result.pointCount, 0));
            result.profitPoints.add(new PolicyValue(result.currentPrice, 0));

        } else if (H_Syz2 > 0 && l_syz > 0 && H_Syz < 0) { //5.红红绿
            // Positive at y and c1, negative at upperPrice. The span is the larger positive value
            // plus the loss at upperPrice, and count is sized from that loss.
            L.i(logTag, "---红--红--绿---");
            //最大值才用来做真实步长，显示费用
            int max_number = Math.max(H_Syz2, l_syz);

            float spacing = NumConverter.FloatDecimal(Math.abs(max_number) + Math.abs(H_Syz), 8, 1);

            L.i(logTag, "spacing:" + spacing);

            //需要计算那边先用尽
            int count = Math.round(Math.abs(H_Syz) / spacing);

            //减1 处理只有一个值的情况
            if (count == 8)
                count = 7;
            if (count == 0)
                count = 1;

            spacing1 = NumConverter.FloatDecimal(Math.abs(max_number), 8 - count, 1);
            spacing2 = NumConverter.FloatDecimal(Math.abs(H_Syz), count, 1);
            stepVal = Math.max(spacing2, spacing1);

            for (int i = 8 - count; i >= -count; i--) {
                float num_tmp = i * stepVal;
                //四舍五入，保留整型
                BigDecimal num_bg = BigDecimal.valueOf(num_tmp);
                num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
                result.labels.add(num_bg.toString());
            }

            float yAxisTop = (9 - count) * stepVal;
            BigDecimal num_bg = BigDecimal.valueOf(yAxisTop);
            num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
            result.yAxisTop = num_bg.intValue();

            // The positive outline runs out to c1 and back down to center; the negative triangle
            // spans center to upperPrice.
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, l_syz));
            result.lossPoints.add(new PolicyValue(y, l_syz));

            result.lossPoints.add(new PolicyValue(c1, H_Syz2));

            result.lossPoints.add(new PolicyValue(center, 0));
            result.lossPoints.add(new PolicyValue(result.lowerPrice, 0));

            result.profitPoints.add(new PolicyValue(center, 0));
            result.profitPoints.add(new PolicyValue(result.upperPrice, 0));
            result.profitPoints.add(new PolicyValue(result.upperPrice, H_Syz));
            result.profitPoints.add(new PolicyValue(center, 0));

        } else { //6..绿绿红
            // Any sign mix not matched above, including a rounded payoff of exactly 0, lands here.
            // It is laid out as negative at y and c1 with H_Syz as the positive side.
            L.i(logTag, "---绿--绿--红---");
            //最小值才用来做真实步长，显示费用
            int min_number = Math.min(H_Syz2, l_syz);

            float spacing = NumConverter.FloatDecimal((Math.abs(min_number) + Math.abs(H_Syz)), 8, 1);

            L.i(logTag, "spacing:" + spacing);

            //需要计算那边先用尽
            int count = Math.round(Math.abs(min_number) / spacing);
            //减1 处理只有一个值的情况
            if (count == 8)
                count = 7;
            if (count == 0)
                count = 1;

            spacing1 = NumConverter.FloatDecimal(H_Syz, 8 - count, 1);
            spacing2 = NumConverter.FloatDecimal(Math.abs(min_number), count, 1);
            stepVal = Math.max(spacing2, spacing1);

            for (int i = 8 - count; i >= -count; i--) {
                float num_tmp = i * stepVal;
                //四舍五入，保留整型
                BigDecimal num_bg = BigDecimal.valueOf(num_tmp);
                num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
                result.labels.add(num_bg.toString());
            }

            float yAxisTop = (9 - count) * stepVal;
            BigDecimal num_bg = BigDecimal.valueOf(yAxisTop);
            num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
            result.yAxisTop = num_bg.intValue();

            // Mirror of the previous layout: the left outline goes to profitPoints and the right
            // triangle goes to lossPoints.
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, l_syz));
            result.profitPoints.add(new PolicyValue(y, l_syz));

            result.profitPoints.add(new PolicyValue(c1, H_Syz2));

            result.profitPoints.add(new PolicyValue(center, 0));
            result.profitPoints.add(new PolicyValue(result.lowerPrice, 0));
            result.lossPoints.add(new PolicyValue(center, 0));
            result.lossPoints.add(new PolicyValue(result.upperPrice, 0));
            result.lossPoints.add(new PolicyValue(result.upperPrice, H_Syz));
            result.lossPoints.add(new PolicyValue(center, 0));

        }


        L.i(logTag, " spacing1:" + spacing1 + " spacing2:" + spacing2);


        // stepValue stores the tick step in tenths, rounded half-up, e.g. 12.5 becomes 125.
        BigDecimal num_bg = BigDecimal.valueOf(stepVal * 10);
        num_bg = num_bg.setScale(0, RoundingMode.HALF_UP);
        result.stepValue = num_bg.intValue();

        //能保留到股票小数的最小位
        //最左
        result.priceLabels.clear();
        // Price labels show the span ends and center, not the extended upperPrice and lowerPrice,
        // and the fourth entry is the axis caption.
        result.priceLabels.add(NumConverter.Int2Decimal(min, xinE, xinE));
        //中心
        result.priceLabels.add(NumConverter.Int2Decimal(center, xinE, xinE));
        //最右
        result.priceLabels.add(NumConverter.Int2Decimal(max, xinE, xinE));

        result.priceLabels.add("股价");

        // Break-even text is filled only for points still non-zero here, so a break-even 2 hidden
        // above gets no title in this run.
        if (result.currentPrice != 0) {
            result.currentPriceText = NumConverter.Int2Decimal(result.currentPrice, xinE, xinE);
        }
        if (result.pointCount != 0) {
            result.title = NumConverter.Int2Decimal(result.pointCount, xinE, xinE);
        }

        view.updateResult(result);
    }

}
