/*
 * All eleven properties have defaults, null strings or zero numbers, so a no-argument construction
 * works; @JvmField exposes each as a Java field.
 */
package com.sellalia.common.bean

data class Rep48Bean(
    @JvmField var zqdm: String? = null,
    @JvmField var issuvol: Int = 0,
    @JvmField var price: Long = 0L,
    @JvmField var payTimes: Int = 0,
    @JvmField var rate: Int = 0,
    @JvmField var payFreq: String? = null,
    @JvmField var mDate: Int = 0,
    @JvmField var issuDate: Int = 0,
    @JvmField var sDate: Long = 0L,
    @JvmField var eDate: Long = 0L,
    @JvmField var property: String? = null
)
