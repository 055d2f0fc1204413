/*
 * Market byte plus code, exposed to Java as plain fields.
 */
package com.sellalia.common.bean

data class Hq48Bean(@JvmField var market: Byte, @JvmField var code: String)
