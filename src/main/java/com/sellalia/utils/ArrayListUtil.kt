/*
 * Builds a mutable ArrayList holding the given arguments in order; no arguments gives an empty
 * list.
 */
package com.sellalia.utils

import java.util.ArrayList
import java.util.Collections

object ArrayListUtil {
    /**
     * 创建数组
     */
    @JvmStatic
    fun <T> createArrayList(vararg t: T): ArrayList<T> {
        val arrayList = ArrayList<T>()
        Collections.addAll(arrayList, *t)
        return arrayList
    }
}
