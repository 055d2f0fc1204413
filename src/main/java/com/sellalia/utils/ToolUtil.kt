/*
 * Static helpers that parse numeric strings with a zero fallback and build the field-id list for
 * request 36. They also read and format Greek-letter values from a PositionInfo by field id. Ids
 * 172 to 176 link the request list to the Greek lookup.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import com.sellalia.common.bean.PositionInfo
import io.reactivex.Flowable

class ToolUtil {

    companion object {
        /**
         * 获取小数值
         */
        @JvmStatic
        fun getDoubleValue(doubleStr: String): Double {
            // Any parse failure is printed and yields 0.0, so callers cannot tell a malformed
            // string from a real zero.
            try {
                return java.lang.Double.valueOf(doubleStr).toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0.0
        }

        /**
         * 获取长整型值
         */
        @JvmStatic
        fun getLongValue(longStr: String): Long {
            // Uses the same fallback as getDoubleValue; for example, "12.5" fails Long parsing and
            // returns 0.
            try {
                return java.lang.Long.valueOf(longStr).toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

        @JvmStatic
        @SuppressLint("CheckResult")
        fun setRequest36FiledList(valueList: ArrayList<Int>) {
            // Appends these 16 ids in order without clearing valueList, so a second call adds
            // duplicates. The subscription runs synchronously.
            Flowable.fromArray(
                    10,
                    32,
                    19,
                    188,
                    5,
                    72,
                    73,
                    163,
                    160,
                    189,
                    172,//Delta值
                    173,//Gamma值
                    174,//Vega值
                    175,//Theta值
                    176,//Rho值
                    11
            ).subscribe {value-> valueList.add(value) }
        }

        // Delta, Gamma, Vega, Theta, Rho
        private val xiNaZiMuKey = listOf(172, 173, 174, 175, 176)

        @JvmStatic
        fun isXiNaZiMuKey(key: Int): Boolean = xiNaZiMuKey.contains(key)

        /**
         * 希腊字母
         */
        @JvmStatic
        fun getXiNaZiMuValue(key: Int, data: PositionInfo): String? = when(key) {
            // Ids outside 172..176 give an empty string, so check isXiNaZiMuKey first to tell an
            // unknown id from an empty value.
            172 -> data.deltaResult
            173 -> data.gammaResult
            174 -> data.vegaResult
            175 -> data.thetaResult
            176 -> data.rhoResult
            else -> ""
        }

        @JvmStatic
        fun formatXiNaZiMuValue(value: Double): String = DecimalFormatUtil.format2(value)

    }
}
