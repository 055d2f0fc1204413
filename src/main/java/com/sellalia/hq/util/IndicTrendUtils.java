/*
 * Supports the indicator pane under the intraday chart. showTrendIndicText writes a label for the
 * chosen indicator from the latest trend point. setTrendDrawInfo picks the default curves.
 * computeEma smooths a close-price series and also writes each result into the matching
 * TrendInfo's ZLDX_DDX field. That is the value the "分时主力" label later shows.
 */
package com.sellalia.hq.util;

import android.text.TextUtils;
import android.widget.TextView;

import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.hq.views.TrendDownView;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc 指标分时工具类
 */

public class IndicTrendUtils {

    public static void showTrendIndicText(TextView tv, int indicTrendType, boolean force, TrendData mTrendData, int market, int code) {
        // Without force, existing label text is kept and the method does nothing.
        if (!force && !TextUtils.isEmpty(tv.getText().toString())) {
            return;
        }

        if (mTrendData == null) {
            return;
        }

        if (mTrendData.mTrendInfos.size() == 0){
            return;
        }

        // 取最后一条分时数据
        TrendInfo trendInfo = mTrendData.mTrendInfos.get(mTrendData.mTrendInfos.size() - 1);

        StringBuilder sb = new StringBuilder();

        // Types 1 and 2 show only a label with no value; an unknown type clears the text to an
        // empty string.
        switch (indicTrendType) {
            case 1:
                // 成交量
                sb.append("成交量");
                break;
            case 2:
                // 金额
                sb.append("金额");
                break;
            case 3:
                // 量比
                sb.append("量比:");
                sb.append(NumConverter.Int2Decimal(trendInfo.lb, 4, 2));
                break;
            case 4:
                // 分时主力
                sb.append("分时主力:");

                // Shows the value computeEma last stored on this point, or the field's default if
                // it was never run.
                sb.append(trendInfo.ZLDX_DDX);


                break;

            default:
                break;
        }


        tv.setText(sb.toString());
    }


    /**
     * 设置下半区间指标曲线的默认图形
     */
    public static void setTrendDrawInfo(TrendDownView mTrendDownView) {
        // Curves 1 and 2 are the default pair drawn in the lower pane.
        List<Integer> drawInfo = new ArrayList<>();
        drawInfo.add(1);
        drawInfo.add(2);
        mTrendDownView.setDrawInfo(drawInfo);
    }


    /**
     * 计算EMA
     */
    public static List<Double> computeEma(List<TrendInfo> mTrendInfos, List<Double> closePrices, int period) {
        // 收盘价
        int index = 0;
        double ema = 0;
        List<Double> emas = new ArrayList<>();
        // Empty input, or a non-positive period that would break the period + 1 smoothing factor,
        // gives an empty list.
        if (closePrices == null || closePrices.size() == 0) {
            return emas;
        }
        if (period <= 0) {
            return emas;
        }
        if (mTrendInfos == null || closePrices.size() == 0) {
            return emas;
        }
        for (double closePrice : closePrices) {
            if (index > 0) {
                // Each step moves the EMA toward the new close by 2/(period+1) of the gap. With
                // period 12, EMA 10.00 and close 10.26: 0.52/13 = 0.04, so the EMA becomes 10.04.
                ema = NumConverter.divide((closePrice - ema) * 2, period + 1, 2) + ema;

            } else {
                // 默认值
                ema = closePrice;
            }
            BigDecimal bd = BigDecimal.valueOf(ema);
            // Each stored value is rounded half-up to two decimals, and the next step starts from
            // the unrounded ema.
            bd = bd.setScale(2, RoundingMode.HALF_UP);
            double emaScaleDouble = bd.doubleValue();
            emas.add(emaScaleDouble);
            // mTrendInfos must hold at least as many entries as closePrices, or this lookup throws
            // IndexOutOfBoundsException.
            mTrendInfos.get(index).ZLDX_DDX = emas.get(index);
            index++;
        }
        L.i("EMA:" + emas.size());
        return emas;
    }

}
