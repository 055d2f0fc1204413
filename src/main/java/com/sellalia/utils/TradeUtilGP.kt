/*
 * Saves the user's stock positions as JSON in shared preferences, with one key per currency code
 * bz. The public method clears all three keys first, then the private overload writes each
 * position to its key.
 */
package com.sellalia.utils

import com.google.gson.Gson
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.bean.StockPosition

object TradeUtilGP {
    /**
     * 保存证券信息
     */
    @JvmStatic
    fun saveStockMoneyInfo(stockPositionList: List<StockPosition>) {
        SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock", "")
        SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock_US", "")
        SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock_HK", "")
        // Each write overwrites its key, so only the last position per bz is kept. Positions with
        // a bz other than 1, 2 or 4 are skipped, and their key stays empty.
        for (stockPosition in stockPositionList) {
            saveStockMoneyInfo(stockPosition)
        }
    }

    private fun saveStockMoneyInfo(stockPosition: StockPosition) {
        val gson = Gson()
        when (stockPosition.bz) {
            "1" -> SPUtils.getInstance(QlMobileApp.getInstance().context).putString(
                    "TradeStock_Stock",
                    gson.toJson(stockPosition)
            )
            "2" -> SPUtils.getInstance(QlMobileApp.getInstance().context).putString(
                    "TradeStock_Stock_US",
                    gson.toJson(stockPosition)
            )
            "4" -> SPUtils.getInstance(QlMobileApp.getInstance().context).putString(
                    "TradeStock_Stock_HK",
                    gson.toJson(stockPosition)
            )
        }
    }
}
