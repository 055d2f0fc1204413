package com.sellalia.utils

/**
 * Stage codes are plain Ints; NORMAL is -1, outside the 0 to 3 range.
 */
object BiddingStage {
    const val OPEN = 0 //开盘集合竞价
    const val INTRADAY = 1 //盘中连续交易
    const val CLOSE = 2 //收盘集合竞价

    const val COILED = 3 //蜷曲
    const val NORMAL = -1 //默认
}
