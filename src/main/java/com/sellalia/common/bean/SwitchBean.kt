/*
 * Groups stock settings, optional common settings and a list of web pages.
 */
package com.sellalia.common.bean

data class SwitchBean(
    val stock: StockBean,
    val common: CommonBean?,
    val h5page: ArrayList<H5pageBean>,
)
