/*
 * Parses strings into Double or Int without throwing. Null, blank, unparseable text and any text
 * containing "-" all give 0.
 */
package com.sellalia.utils

object NumberUtil {

    //给空字符串解析不报错
    @JvmStatic
    fun parseDouble(number: String?): Double {
        return toDoubleByString(number ?: "")
    }

    @JvmStatic
    fun parseInt(number: String?): Int {
        return toIntByString(number ?: "")
    }

    /**
     * 字符串转double，含"-"或为空时返回0
     */
    private fun toDoubleByString(num: String): Double {
        var result = 0.0
        try {
            // A minus sign anywhere gives 0, so "-1.5" yields 0.0, not a negative value.
            result = if (!num.contains("-") && num.trim().isNotEmpty()) {
                num.toDouble()
            } else {
                0.0
            }
        } catch (e: Exception) {
            // Unparseable text such as "abc" is logged and result keeps its 0 default.
            L.e(e.message)
        }
        return result
    }

    private fun toIntByString(num: String): Int {
        var result = 0
        try {
            result = if (!num.contains("-") && num.trim().isNotEmpty()) {
                num.toInt()
            } else {
                0
            }
        } catch (e: Exception) {
            L.e(e.message)
        }
        return result
    }

}
