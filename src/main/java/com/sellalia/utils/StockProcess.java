/*
 * Fills a TextView with one quote field of a stock, looking up the formatted value and its color
 * through HqFiledToObject by field id.
 */
package com.sellalia.utils;

import android.content.Context;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

public class StockProcess {
    private static final String TAG = "StockProcess";

    /**
     * 根据数据id,设置值,设置颜色
     */
    public static void processHqByKey (TextView tv, StockInfo stockInfo, int keyId, Context context) {
        if (tv == null || stockInfo == null) {
            return;
        }
        StockItemData stockItemData = HqFiledToObject.byKeyGetValue(context, stockInfo, keyId);
        // Field ids 183 and 177 get a trailing percent sign; every other id shows the value as
        // returned.
        if (keyId == 183 || keyId == 177) {
            tv.setText(stockItemData.stockItem + "%");
        } else {
            tv.setText(stockItemData.stockItem);
        }
        tv.setTextColor(stockItemData.colorId);
    }

}
