/*
 * Two integers, registration and shBestprice, forming SwitchBean's stock part.
 */
package com.sellalia.common.bean

data class StockBean(
    val registration: Int,
    val shBestprice: Int,
)
