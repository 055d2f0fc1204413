/*
 * Writes a colored HTML line with a stock's current price and average price from a trend point
 * into a TextView.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendInfo;

public class TrendTextUtils {

    public static void setCurrentTrend(Context context, TextView mTvCurrent, TrendInfo trendInfo, StockInfo stockInfo) {
        if (stockInfo == null) return;
        int point = StockUtils.getStockPointDot(stockInfo);
        StringBuilder sb = new StringBuilder();
        // The price color comes from comparing trendInfo.now with yesterday's close, and is turned
        // into an HTML hex color by keeping the low 24 bits, so an ARGB int 0xFFE53935 becomes
        // #E53935.
        StockItemData itemData = StockUtils.getStockItemByPrice(trendInfo.now, stockInfo.yesterday,
                stockInfo.priceTimes,
                point);
        String nowValue = String.format("#%06X", (0xFFFFFF & itemData.colorId));
        sb.append("<font color='").append(nowValue + "'>").append("价格:")
                .append(NumConverter.Long2Decimal(trendInfo.now, stockInfo.priceTimes, point))
                .append("</font>");
        sb.append("&nbsp;&nbsp;");
        String ajValue = String.format("#%06X", (0xFFFFFF & SkinManager.getInstance().getColor(R.color.qlColorYellow)));
        sb.append("<font color='").append(ajValue + "'>").append("均价:");
        // For stocks HqStockTypeUtil.isKCB accepts, hqTime with colons removed is read as a
        // number: "15:05" gives 1505, which is above 1500, so the average shows "--"; an
        // unparseable time also shows "--".
        if (HqStockTypeUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {
            String timeNum = trendInfo.hqTime.replace(":", "");
            try {
                int num = Integer.parseInt(timeNum);
                if (num > 1500) {
                    sb.append("--");
                } else {
                    sb.append(NumConverter.Long2Decimal(trendInfo.average, 4, stockInfo.priceTimes));
                }
            } catch (Exception e) {
                sb.append("--");
            }
        } else {
            sb.append(NumConverter.Long2Decimal(trendInfo.average, 4, stockInfo.priceTimes));
        }
        sb.append("</font>");
        mTvCurrent.setText(Html.fromHtml(sb.toString()));
    }
}
