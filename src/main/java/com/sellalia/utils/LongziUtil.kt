/*
 * Checks order prices against a base price, maps exchange quote states to call-auction stages, and
 * spots new listings from a StockInfo. getBasePrice picks the first non-zero price, and
 * isShowLongziMsg uses it to build the thresholds for its warning. Every method is stateless and
 * reads only the StockInfo it is given.
 */
package com.sellalia.utils

import com.sellalia.common.bean.StockInfo
import kotlin.math.max
import kotlin.math.min

object LongziUtil {

    //获取基价 依次取第一个非0的值，如 卖一->买一->最新价->昨收
    val getBasePrice: (Int, Int, Int, Int) -> Int = { sellVal, buyVal, nowVal, yesterdayVal ->
        when {
            // Example: (0, 1050, 1040, 1000) skips the zero first value and returns 1050; if all
            // four are 0 the result is 0.
            sellVal != 0 -> sellVal
            buyVal != 0 -> buyVal
            nowVal != 0 -> nowVal
            else -> yesterdayVal
        }
    }

    /**
     * Returns -1 when the market is neither 0x01 nor 0x02, or when hqStatus matches no listed
     * letter. Only the 0x01 branch can yield stage 1.
     */
    @JvmStatic
    //获取集合竞价阶段 上海 深圳
    fun getBiddingStage(mStockInfo: StockInfo): Int {
        // -1 stays the result whenever no branch below assigns a stage.
        var nStage: Int = -1
        if (mStockInfo.market == (0x01).toByte()) { //上证 集合竞价
            when(mStockInfo.hqStatus){
                'C'-> {
                    nStage = 0
                }
                'U' ->{
                    nStage = 2
                }
                'T' ->{
                    nStage = 3
                }
                'M'->{
                    nStage = 1
                }
            }
        } else if (mStockInfo.market == (0x02).toByte()) { //深圳 集合竞价阶段
            when(mStockInfo.hqStatus){
                'O'->{
                    nStage = 0
                }
                'C'->{
                    nStage = 2
                }
                'T'->{
                    nStage = 3
                }
            }
        }
        return nStage
    }

    @JvmStatic
    fun isFirstStock(mStockInfo: StockInfo): Boolean {
        // Both limits must be 0; a single zero limit does not count.
        return mStockInfo.upprice == 0 && mStockInfo.downprice == 0 //涨停价，跌停价为0时，默认就是新股
    }

    //买入：委托金额高于基价的102%（非科创板还需高于基价加10个最小价位），显示：委托价格过高，请确认。
    //卖出：委托金额低于基价的98%（非科创板还需低于基价减10个最小价位），显示：委托价格过低，请确认。
    @JvmStatic
    fun isShowLongziMsg(mStockInfo: StockInfo, isBuy: Boolean, wtPrice: String): Boolean {
        var isShowLongziTip = false //是否提示 委托价格过高
        // The board flag decides which rule applies at the end: ratio only, or ratio combined with
        // the tick margin.
        val isKCB = KcbCybUtil.isKCB(mStockInfo.market.toInt(), mStockInfo.zqlb.toInt())

        // The result of Int2Decimal is parsed through NumberUtil, so a text containing "-" or one
        // that cannot be parsed turns the tick into 0.
        val priceTimes = mStockInfo.priceTimes
        //最小价位
        val priceTimesValue: Double =
            NumberUtil.parseDouble(NumConverter.Int2Decimal(1f, priceTimes.toInt(), priceTimes.toInt()))
        val wtDoublePrice = NumberUtil.parseDouble(wtPrice)
        // The entered price is multiplied by VOLUNIT so it sits on the same integer scale as the
        // StockInfo prices it is compared with.
        val SumPrice = wtDoublePrice * mStockInfo.VOLUNIT

        val Sell = mStockInfo.sellprice[0]
        val buy = mStockInfo.buyprice[0]
        val now = mStockInfo.now //最新
        val yesterdayClosePrice = mStockInfo.yesterday //昨收
        val basePriceBuy = getBasePrice.invoke(Sell, buy, now, yesterdayClosePrice)
        // For a sell order the buy price is tried before the sell price, the reverse of the buy
        // order's sequence.
        val basePriceSell = getBasePrice.invoke(buy, Sell, now, yesterdayClosePrice)

        // Example: base 1000 with a tick margin of 30 gives max(1020, 1030) = 1030, so the
        // stricter bound wins. The sell side mirrors this with min.
        val priceBuy =
            max(1.02 * basePriceBuy.toDouble(), (basePriceBuy + priceTimesValue * 10 * mStockInfo.VOLUNIT))
        val priceSell =
            min(0.98 * basePriceSell.toDouble(), (basePriceSell - priceTimesValue * 10 * mStockInfo.VOLUNIT))

        if (isKCB) {
            isShowLongziTip = when {
                //科创板只按比例判断
                isBuy && SumPrice > 1.02 * basePriceBuy.toDouble() -> {
                    true
                }
                !isBuy && SumPrice < 0.98 * basePriceSell.toDouble() -> {
                    true
                }
                else -> {
                    false
                }
            }
        } else {
            isShowLongziTip = when {
                isBuy && SumPrice > priceBuy -> { //委托价格过高
                    true
                }
                !isBuy && SumPrice < priceSell -> { //委托价格过低
                    true
                }
                else -> false
            }
        }

        return isShowLongziTip
    }

}
