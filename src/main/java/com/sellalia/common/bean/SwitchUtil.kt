/*
 * Converts fields of a SwitchBean into booleans, where only a value of 1 is true, and reads a
 * title or URL from its h5page list. Each method logs any exception through L.e and then returns
 * false or an empty string.
 */
package com.sellalia.common.bean

import com.sellalia.utils.L

object SwitchUtil {

    val booleanResult: (Int) -> Boolean = {
        it == 1
    }

    @JvmStatic
    fun isRegistration(switchBean: SwitchBean): Boolean {
        return try {
            booleanResult(switchBean.stock.registration)
        } catch (e: Exception) {
            L.e(e.message)
            false
        }
    }

    @JvmStatic
    fun isSHBestprice(switchBean: SwitchBean): Boolean {
        return try {
            booleanResult(switchBean.stock.shBestprice)
        } catch (e: Exception) {
            L.e(e.message)
            false
        }
    }

    @JvmStatic
    fun getH5Page(switchBean: SwitchBean, index: Int, type: Int): String {
        return try {
            // A type of 0 selects the title and any other value selects the url. An index out of
            // range lands in the catch and yields "".
            if (type == 0) {
                switchBean.h5page[index].title
            } else {
                switchBean.h5page[index].url
            }
        } catch (e: Exception) {
            L.e(e.message)
            ""
        }
    }
}
