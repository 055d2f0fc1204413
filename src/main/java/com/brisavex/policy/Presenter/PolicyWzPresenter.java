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
    private final IPolicyDoubleView view;
    private final PolicyDoubleResult result;//显示结果数据
    private boolean hasYkph = false;//是否显示盈亏平衡点

    public PolicyWzPresenter(IPolicyDoubleView view) {
        this.view = view;
        result = new PolicyDoubleResult();
    }

    public void calculate(){
        StockInfo stock1 = view.getLeftStock();//合约1
        StockInfo stock2 = view.getRightStock();//合约2
        if(stock1 == null || stock2 == null) {
            return;
        }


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
        float y2 = NumConverter.divide(UNIT2,Math.pow(10,stock2.priceTimes),stock2.priceTimes);
        L.i(TAG," UNIT1:" + UNIT1 + " UNIT2:" + UNIT2);
        L.i(TAG,"C1:" + g1 + " C2:"+ g2 + " y1:" + y1 + " y2:" + y2 );

        int minX,maxX,midX;//minX最左端合约价,maxX最右端合约价,midX[minX,maxX]中间价
        // Different multipliers give the payoff two breakeven prices, ykph and ykph2. Equal
        // multipliers leave only ykph.
        if(UNIT1 != UNIT2) {
            result.ykph = Math.round(c1 + g1 - g2 * y2/y1);//盈亏平衡=C1+G1-G2*(y2/y1)
            result.ykph2 = Math.round(((c1+g1)*y1 - (c2+g2)*y2)/(y1-y2));//盈亏平衡2=((C1+G1)*y1 - (C2+G2)*y2)/(y1-y2)
            L.i(TAG,"ykph:" + result.ykph + "  ykph2:" + result.ykph2 );
            // When the breakeven lies outside c1..c2, the window is just c1..c2 with its midpoint.
            if(result.ykph2 < result.ykph && (result.ykph < c1 || result.ykph > c2)) {  //平衡价不在两者之间
                minX = c1;
                midX = Math.round((c1+c2)/2f);
                maxX = c2;
            } else if(result.ykph2 < result.ykph) {//盈亏平衡2<盈亏平衡
                midX = result.ykph;
                // The window is centred on the breakeven by mirroring the farther contract price
                // across it. For example, ykph 120, c1 100, c2 150 gives minX 90, midX 120, maxX
                // 150.
                if(Math.abs(result.ykph-c1) <= Math.abs(result.ykph-c2)) {
                    minX = 2 * result.ykph - c2;
                    maxX = c2;
                } else {
                    minX = c1;
                    maxX = 2 * result.ykph - c1;
                }
            } else {
                minX = c1;
                if(result.ykph >= c1 && result.ykph <= c2) {
                    midX = Math.round((c1 + result.ykph2)/2f);
                    maxX = result.ykph2;
                } else {
                    midX = result.ykph2;
                    maxX = 2 * result.ykph2 - c1;
                }
            }
        } else {
            result.ykph = c1 + g1 - g2;
            L.i(TAG,"ykph:" + result.ykph);
            if(result.ykph <= c1 || result.ykph >= c2) {//盈亏平衡点不在C1-C2之间
                minX = c1;
                midX = Math.round((c1+c2)/2f);
                maxX = c2;
            } else {
                if(Math.abs(result.ykph-c1) <= Math.abs(result.ykph-c2)) {
                    minX = 2 * result.ykph - c2;
                    midX = result.ykph;
                    maxX = c2;
                } else {
                    minX = c1;
                    midX = result.ykph;
                    maxX = 2 * result.ykph - c1;
                }
            }
        }

        // Each end is pushed out by its distance from midX. For example, 90/120/150 becomes leftX
        // 60 and rightX 180.
        result.rightX = 2 * maxX - midX;
        result.leftX = 2 * minX - midX;
        L.i(TAG,"maxX:" + result.rightX);
        // The three profit samples are the flat left end, price c2 and the right end. They are in
        // price units times point value times hands.
        float syz1 = (n*(g2 * y2 - g1 * y1));  //左端损益
        float syz2 = (n*((c2 - c1 - g1) * y1 + g2 * y2));  //股价为c2时的损益
        float syz3 = (n*((result.rightX - c1 - g1) * y1 + (g2 + c2 - result.rightX) * y2));  //右端损益
        // syzMax and syzMin are named by position (right end, left end), not by size. msyz3 is the
        // value at c2.
        result.syzMax = Math.round(syz3);
        result.syzMin = Math.round(syz1);
        int msyz3 = Math.round(syz2);
        L.i(TAG,"SyzMax:" + result.syzMax + " syzMin:" + result.syzMin + " MaxX--Syz:" + msyz3);

        // Max profit and max loss come only from the three samples. Either one becomes "0.00" when
        // it has no sign to show, and a loss keeps its minus sign.
        float bigSyz = Math.max(Math.max(syz1,syz2),syz3);
        if(bigSyz <= 0 ) {
            result.maxProfitText = "0.00";
        } else {
            result.maxProfitText = BigDecimal.valueOf(bigSyz).setScale(2, RoundingMode.HALF_UP).toString();
        }
        float bigLoss = Math.min(Math.min(syz1,syz2),syz3);
        if(bigLoss >= 0 ) {
            result.maxLossText = "0.00";
        } else {
            result.maxLossText = BigDecimal.valueOf(bigLoss).setScale(2, RoundingMode.HALF_UP).toString();
            L.e(TAG,"mShowResult bigLoss: " + result.maxLossText);
        }

        int nStepCount;
        float stepValue = 0;
        result.labels.clear();
        result.labels.add("损益值");
        // The Y axis always carries "损益值" and then nine value labels, so eight steps. Only the
        // split of those steps between positive and negative changes per case.
        if(msyz3 > 0 && result.syzMax > 0 && result.syzMin >= 0) {//全红
            hasYkph = false;
            L.i(TAG,"----------全为红-------------");
            nStepCount = 7;
            // The value at c2 tops the axis here, and seven evenly stepped labels run down from it
            // to zero.
            result.labels.add(String.valueOf(msyz3));
            stepValue = (Math.abs(msyz3) + Math.abs(result.syzMin))/8;
            for(; nStepCount >= 0; nStepCount--) {
                result.labels.add(BigDecimal.valueOf(stepValue * nStepCount).setScale(0, RoundingMode.HALF_UP).toString());
            }
            // Each polygon repeats its first point at the end to close the shape.
            result.profitPoints.add(new PolicyValue(result.leftX,result.syzMin));
            result.profitPoints.add(new PolicyValue(minX,result.syzMin));
            result.profitPoints.add(new PolicyValue(maxX,msyz3));
            result.profitPoints.add(new PolicyValue(result.rightX,result.syzMax));
            result.profitPoints.add(new PolicyValue(result.rightX,0));
            result.profitPoints.add(new PolicyValue(result.leftX,0));
            result.profitPoints.add(new PolicyValue(result.leftX,result.syzMin));
            // topValue is one step above the highest stepped label.
            result.topValue= BigDecimal.valueOf(9 * stepValue).setScale(0, RoundingMode.HALF_UP).intValue();
        } else if(msyz3 > 0 && result.syzMax > 0 && result.syzMin < 0) {//左下坐标(0)负,右正
            hasYkph = true;
            L.i(TAG, "----------左绿右红-------------");
            // The span from syzMin to msyz3 is split into eight steps to find how many fall below
            // zero.
            stepValue = NumConverter.FloatDecimal((Math.abs(result.syzMin) + Math.abs(msyz3)), 8,1);
            /*绿的占位   四格   -320（-320/80）    为 4*/
            nStepCount = Math.round(Math.abs(result.syzMin)/stepValue);
            // The below-zero step count is kept in 1..7, so each sign gets at least one row and 8
            // - nStepCount is never zero.
            if(nStepCount == 8) {
                nStepCount = 7;
            } else if(nStepCount == 0) {
                nStepCount = 1;
            }
            float redStep = NumConverter.FloatDecimal(msyz3, 8 - nStepCount, 1);
            // Taking the larger per-side step lets both the loss and the profit extreme fit inside
            // the eight rows.
            stepValue = Math.max(NumConverter.FloatDecimal(Math.abs(result.syzMin), nStepCount, 1), redStep);
            // Labels run from (8-n)*step down to -n*step. Zero therefore sits n rows above the
            // bottom.
            for(int count = 8 - nStepCount; count >= -nStepCount; count--) {
                result.labels.add(BigDecimal.valueOf(stepValue * count).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.lossPoints.add(new PolicyValue(result.leftX,result.syzMin));
            result.lossPoints.add(new PolicyValue(c1,result.syzMin));
            result.lossPoints.add(new PolicyValue(result.ykph,0));
            result.lossPoints.add(new PolicyValue(result.leftX,0));
            result.lossPoints.add(new PolicyValue(result.leftX,result.syzMin));
            result.profitPoints.add(new PolicyValue(result.ykph,0));
            result.profitPoints.add(new PolicyValue(result.rightX,0));
            result.profitPoints.add(new PolicyValue(result.rightX,result.syzMax));
            result.profitPoints.add(new PolicyValue(c2,msyz3));
            result.profitPoints.add(new PolicyValue(result.ykph,0));//平衡点E
            // This is one step above the top label, (8-n+1)*step.
            result.topValue= BigDecimal.valueOf((9 - nStepCount) * stepValue).setScale(0, RoundingMode.HALF_UP).intValue();
        } else if(result.syzMax < 0 && result.syzMin < 0 && msyz3 < 0) {//全为负（0）
            hasYkph = false;
            L.i(TAG,"----------全为绿-------------");
            nStepCount = 7;
            stepValue = Math.abs(result.syzMin)/8;
            for(int count = 0; count >= -nStepCount; count--) {
                result.labels.add(BigDecimal.valueOf(stepValue * count).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.labels.add(String.valueOf(result.syzMin));
            result.lossPoints.add(new PolicyValue(result.leftX,0));
            result.lossPoints.add(new PolicyValue(result.leftX,result.syzMin));
            result.lossPoints.add(new PolicyValue(c1,result.syzMin));
            result.lossPoints.add(new PolicyValue(c2,msyz3));
            result.lossPoints.add(new PolicyValue(result.rightX,result.syzMax));
            result.lossPoints.add(new PolicyValue(result.rightX,0));
            result.lossPoints.add(new PolicyValue(result.leftX,0));
            // Everything is at or below zero here, so the top is one step above zero.
            result.topValue= BigDecimal.valueOf(stepValue).setScale(0, RoundingMode.HALF_UP).intValue();
        } else {
            hasYkph = true;
            L.i(TAG, "----------分3块-------------");
            // Profit at c2 with a loss at the right end means the curve crosses zero twice. The
            // negative side is sized by the larger of the two losses.
            if(msyz3> 0 && result.syzMax < 0) {
                if(result.syzMin >= 0) {
                    stepValue = NumConverter.FloatDecimal((Math.abs(result.syzMin)+Math.abs(msyz3)), 8,1);
                    nStepCount = Math.round(Math.abs(result.syzMax)/stepValue);
                } else {
                    stepValue = NumConverter.FloatDecimal((Math.abs(msyz3)+Math.max(Math.abs(result.syzMax), Math.abs(result.syzMin))), 8,1);
                    nStepCount = Math.round(Math.max(Math.abs(result.syzMax),Math.abs(result.syzMin))/stepValue);
                }
                if(nStepCount == 8) {
                    nStepCount = 7;
                } else if(nStepCount == 0) {
                    nStepCount = 1;
                }
                float significantValue;
                float significantValue2;
                if(result.syzMin >= 0) {
                    significantValue = NumConverter.FloatDecimal(Math.abs(msyz3),8-nStepCount,1);
                    significantValue2 = NumConverter.FloatDecimal(Math.abs(result.syzMax),nStepCount,1);
                } else {
                    significantValue = NumConverter.FloatDecimal(Math.abs(msyz3), 8-nStepCount,1);
                    significantValue2 = NumConverter.FloatDecimal(Math.max(Math.abs(result.syzMax),Math.abs(result.syzMin)),nStepCount,1);
                }
                stepValue = Math.max(significantValue,significantValue2);
            } else {
                // This is the more negative of the two values, i.e. the larger loss.
                int smallMS = Math.min(msyz3,result.syzMin);//取大亏值
                stepValue = NumConverter.FloatDecimal((Math.abs(result.syzMax) + Math.abs(smallMS)), 8,1);
                nStepCount = Math.round(Math.abs(smallMS)/stepValue);
                if(nStepCount == 8) {
                    nStepCount = 7;
                } else if(nStepCount == 0) {
                    nStepCount = 1;
                }
                float baseMS = NumConverter.FloatDecimal(Math.abs(result.syzMax),8-nStepCount,1);
                float smallMS1 = NumConverter.FloatDecimal(Math.abs(smallMS),nStepCount,1);
                stepValue = Math.max(baseMS,smallMS1);
            }
            for(int count = 8 - nStepCount; count >= -nStepCount; count--) {
                result.labels.add(BigDecimal.valueOf(stepValue * count).setScale(0, RoundingMode.HALF_UP).toString());
            }
            result.topValue= BigDecimal.valueOf((9 - nStepCount) * stepValue).setScale(0, RoundingMode.HALF_UP).intValue();
            // The left region is drawn as profit or loss by the sign of the left-end value. It is
            // closed from leftX to the breakeven point ykph.
            if(result.syzMin > 0) {
                result.profitPoints.add(new PolicyValue(result.leftX,result.syzMin));
                result.profitPoints.add(new PolicyValue(c1,result.syzMin));
                result.profitPoints.add(new PolicyValue(result.ykph,0));
                result.profitPoints.add(new PolicyValue(result.leftX,0));
                result.profitPoints.add(new PolicyValue(result.leftX,result.syzMin));
            } else {
                result.lossPoints.add(new PolicyValue(result.leftX,result.syzMin));
                result.lossPoints.add(new PolicyValue(c1,result.syzMin));
                result.lossPoints.add(new PolicyValue(result.ykph,0));
                result.lossPoints.add(new PolicyValue(result.leftX,0));
                result.lossPoints.add(new PolicyValue(result.leftX,result.syzMin));
            }
            // The region between ykph and ykph2 and the region beyond ykph2 get opposite colours.
            // Whichever of c2 or rightX carries the profit forms the middle peak.
            if(result.syzMax < 0   && msyz3 > 0) {
                result.profitPoints.add(new PolicyValue(result.ykph,0));
                result.profitPoints.add(new PolicyValue(c2,msyz3));
                result.profitPoints.add(new PolicyValue(result.ykph2,0));
                result.profitPoints.add(new PolicyValue(result.ykph,0));//平衡点E

                result.secondAreaPoints.add(new PolicyValue(result.ykph2,0));
                result.secondAreaPoints.add(new PolicyValue(result.rightX,0));
                result.secondAreaPoints.add(new PolicyValue(result.rightX,result.syzMax));
                result.secondAreaPoints.add(new PolicyValue(result.ykph2,0));
            } else {
                result.profitPoints.add(new PolicyValue(result.ykph,0));
                result.profitPoints.add(new PolicyValue(c2,result.syzMax));
                result.profitPoints.add(new PolicyValue(result.ykph2,0));
                result.profitPoints.add(new PolicyValue(result.ykph,0));//平衡点E

                result.secondAreaPoints.add(new PolicyValue(result.ykph2,0));
                result.secondAreaPoints.add(new PolicyValue(result.rightX,0));
                result.secondAreaPoints.add(new PolicyValue(result.rightX,msyz3));
                result.secondAreaPoints.add(new PolicyValue(result.ykph2,0));
            }
        }

        // The axis step is stored ten times larger and rounded to an int.
        result.stepValue = BigDecimal.valueOf(10*stepValue).setScale(0,RoundingMode.HALF_UP).intValue();
        result.priceLabels.clear();
        // All price labels use stock1's priceTimes, including the ones derived from stock2's
        // price.
        result.priceLabels.add(NumConverter.Int2Decimal(minX,stock1.priceTimes,stock1.priceTimes));
        result.priceLabels.add(NumConverter.Int2Decimal(midX,stock1.priceTimes,stock1.priceTimes));
        result.priceLabels.add(NumConverter.Int2Decimal(maxX,stock1.priceTimes,stock1.priceTimes));
        result.priceLabels.add("股价");

        if(hasYkph) {
            L.i(TAG,"isHasYkph:" + hasYkph);
            // ykph text is only set when the breakeven is strictly between c1 and c2. ykph2 text
            // is only set when it falls inside the drawn range.
            if(result.ykph > c1 && result.ykph < c2) {
                result.ykphText = NumConverter.Int2Decimal(result.ykph,stock1.priceTimes,stock1.priceTimes);
            }
            if(result.ykph2 > result.leftX && result.ykph2 < result.rightX) {
                result.ykphText2 = NumConverter.Int2Decimal(result.ykph2,stock1.priceTimes,stock1.priceTimes);
            }
            L.i(TAG,"YKPHText:" + result.ykphText + " YKPHText2:" + result.ykphText2);
        }

        // The same result instance is handed to the view on every call.
        view.updateResult(result);
    }
}
