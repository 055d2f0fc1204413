/*
 * Turns a Double into a string with zero, two, three or four decimal places through
 * java.text.DecimalFormat patterns. Each call creates its own formatter, so calls share no state.
 */
package com.sellalia.utils

import java.text.DecimalFormat

object DecimalFormatUtil {


    private const val DECIMAL_POINT_0 = "0"
    /**
     * 两位小数格式化。
     */
    private const val DECIMAL_POINT_2 = "0.00"
    /**
     * 三位小数格式化。
     */
    private const val DECIMAL_POINT_3 = "0.000"
    /**
     * 四位小数格式化。
     */
    private const val DECIMAL_POINT_4 = "0.0000"

    /**
     * 格式化, 取零位小数
     */
    @JvmStatic
    fun format0(value: Double): String {
        // Pattern "0" drops the fraction, using DecimalFormat's default HALF_EVEN rounding: 2.5
        // gives "2" and 3.5 gives "4".
        val format = DecimalFormat(DECIMAL_POINT_0)
        return format.format(value)
    }


    /**
     * 格式化, 取两位小数
     */
    @JvmStatic
    fun format2(value: Double): String {
        // Zeros in the pattern pad digits, so 1.5 gives "1.50"; the decimal separator follows the
        // default locale.
        val format = DecimalFormat(DECIMAL_POINT_2)
        return format.format(value)
    }

    /**
     * 格式化, 取三位小数
     */
    @JvmStatic
    fun format3(value: Double): String {
        val format = DecimalFormat(DECIMAL_POINT_3)
        return format.format(value)
    }

    /**
     * 格式化, 取四位小数
     */
    @JvmStatic
    fun format4(value: Double): String {
        val format = DecimalFormat(DECIMAL_POINT_4)
        return format.format(value)
    }
}
