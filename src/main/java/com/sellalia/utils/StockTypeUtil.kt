/*
 * Looks up price-step settings by market and zqlb, and maps delisted securities to a fixed stock
 * type. decodeStockStepPrice reads the settings once from the trade ini file into a shared static
 * list. getStockStepPriceBean calls it before searching, so callers never load the list
 * themselves.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import android.text.TextUtils
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.bean.StockStepPriceBean
import com.sellalia.stockmarket.SM_Define
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicReference

class StockTypeUtil {

    companion object {
        /**
         * All callers share this cache, and it is filled only while empty; if the config yields no
         * usable entries, every lookup reads the file again.
         */
        private var stockStepPriceList: ArrayList<StockStepPriceBean> = ArrayList()

        private fun decodeStockStepPrice(): List<StockStepPriceBean> {
            if (stockStepPriceList.isEmpty()) {
                val qlMobileApp = QlMobileApp.getInstance()
                val tradeMini = qlMobileApp.tradMIniFile
                val count: Int = tradeMini.ReadInt("Trade_StockStepPrice", "num", 0)
                for (i in 0 until count) {
                    val key = "c${i + 1}"
                    val value = tradeMini.ReadString("Trade_StockStepPrice", key, "")
                    if (TextUtils.isEmpty(value)) {
                        // Entries are numbered c1..cN, and the first missing or empty one ends
                        // reading, so any entries after it are skipped even when num is larger.
                        break
                    }
                    val bean = StockStepPriceBean()
                    bean.hqMarket = STD.getValueInt(value, 1, ',')
                    bean.hqZqlb = STD.getValueInt(value, 2, ',')
                    bean.stockType = STD.getValueInt(value, 3, ',')
                    bean.decimalPointLen = STD.getValueInt(value, 4, ',')
                    bean.priceStep = STD.getValueInt(value, 5, ',')
                    stockStepPriceList.add(bean)
                }
            }
            return stockStepPriceList
        }

        @JvmStatic
        @SuppressLint("CheckResult")
        fun getStockStepPriceBean(market: Int, zqlb: Int): StockStepPriceBean? {
            decodeStockStepPrice()
            val atomicReference = AtomicReference<StockStepPriceBean>()
            if (stockStepPriceList.isNotEmpty()) {
                // No scheduler is used, so this runs synchronously and the reference is set before
                // return. If several entries match, the last one wins; if none match, the result
                // is null.
                Observable.fromIterable(stockStepPriceList)
                        .filter { bean -> bean.hqMarket == market && bean.hqZqlb == zqlb }
                        .subscribe { newValue -> atomicReference.set(newValue) }
            }
            return atomicReference.get()
        }

        @JvmStatic
        fun getStockTypeNHG(market: Int, zqlb: Int, def: Int): Int {
            return if (SM_Define.isDelisted(market, zqlb)) {
                11
            } else def
        }
    }
}
