/*
 * A titled web page URL; SwitchBean holds a list of these.
 */
package com.sellalia.common.bean

data class H5pageBean(
    val title: String,
    val url: String,
)
