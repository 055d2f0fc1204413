/*
 * Reads trading settings from the app's stored key-value preferences (spUtils) and builds order
 * objects from held positions. getCurHyInfo turns a stored JSON string into a ZxStockInfo.
 * getDivideNumber, isXjDivide, isSjDivide, dpTime and dpType read order-splitting settings, and
 * some of them fall back to integers parsed from string resources. getPcBatchOrderBean joins the
 * account info, a PositionInfo and the current dpType into one OrderBean. The object keeps no
 * state of its own, so every call reads the preferences again.
 */
package com.sellalia.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.sellalia.R
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.bean.OrderBean
import com.sellalia.common.bean.PositionInfo
import com.sellalia.common.bean.ZxStockInfo

/**
 * 交易公共方法
 */
object TradeUtilQQ {
    /**
     * 当前持仓合约
     */
    @JvmStatic
    fun getCurHyInfo(): ZxStockInfo? {
        val hyJsonStr = QlMobileApp.getInstance().spUtils.getString("hyinfo")
        // A missing or empty value gives null, and any other string is handed to Gson as it is.
        if (TextUtils.isEmpty(hyJsonStr)) {
            return null
        }
        val gson = Gson()
        return gson.fromJson(hyJsonStr, ZxStockInfo::class.java)
    }

    /**
     * 获取分票个数
     */
    @JvmStatic
    fun getDivideNumber(hyType: Int, isSjDp: Boolean): Int {
        // Stays 1 when hyType is not 1, 2, 18 or 19 and isSjDp is false.
        var height = 1
        when (hyType) {
            1, 18 -> {
                val xj2 = QlMobileApp.getInstance().spUtils.getString("dp_xj_divide_number_hushi")
                try {
                    // Integer.parseInt also throws NumberFormatException on null, so a missing key
                    // falls back to the resource default as well.
                    height = Integer.parseInt(xj2)
                } catch (e: NumberFormatException) {
                    height = Integer.parseInt(QlMobileApp.getInstance().context.getString(R.string.text_xianjia_defaultnum_hushi))
                }
            }
            2, 19 -> {
                val xj = QlMobileApp.getInstance().spUtils.getString("dp_xj_divide_number_shi")
                try {
                    height = Integer.parseInt(xj)
                } catch (e: NumberFormatException) {
                    height = Integer.parseInt(QlMobileApp.getInstance().context.getString(R.string.text_xianjia_defaultnum_shengshi))
                }
            }
        }
        // When isSjDp is true it replaces any branch result, so hyType 1 with isSjDp true returns
        // the dp_sj_divide_number value. Its fallback reuses the same resource as the 2/19 branch.
        if (isSjDp) {
            val sj = QlMobileApp.getInstance().spUtils.getString("dp_sj_divide_number")
            try {
                height = Integer.parseInt(sj)
            } catch (e: NumberFormatException) {
                height = Integer.parseInt(QlMobileApp.getInstance().context.getString(R.string.text_xianjia_defaultnum_shengshi))
            }
        }
        return height
    }

    /**
     * 是否设置现价拆单
     */
    @JvmStatic
    fun isXjDivide(): Boolean {
        return QlMobileApp.getInstance().spUtils.getBoolean("dp_is_xj_divide", false)
    }

    /**
     * 是否设置市价拆单
     */
    @JvmStatic
    fun isSjDivide(): Boolean {
        return QlMobileApp.getInstance().spUtils.getBoolean("dp_is_sj_divide", false)
    }

    /**
     * 获取拆单时间
     */
    @JvmStatic
    val dpTime: Int
        get() = QlMobileApp.getInstance().spUtils.getInt("dp_time",
                Integer.parseInt(QlMobileApp.getInstance().context.getString(R.string.txt_split_interval_time)))

    /**
     * 获取拆单报价方式
     */
    @JvmStatic
    val dpType: Int
        get() {
            val xj = QlMobileApp.getInstance().spUtils.getString("dp_name")
            var dpType = 1
            // Returns 1 when dp_name is empty or exactly "对手价", and 2 for any other string.
            if (!TextUtils.isEmpty(xj) && !TextUtils.equals(xj, "对手价")) {
                dpType = 2
            }
            return dpType
        }

    /**
     * 获取某个数据的索引
     */
    @JvmStatic
    fun <T> getListIndex(list: List<T>, object1: T?): Int {
        // Compares with equals and returns the first match. A null object1 matches the first null
        // element.
        for (i in list.indices) {
            if (object1 == list[i]) {
                return i
            }
        }
        return -1
    }

    /**
     * 批量操作要做的事
     */
    @JvmStatic
    fun getPcBatchOrderBean(pi: PositionInfo, wtNum: Int): OrderBean {
        val orderBean = OrderBean()
        // pi.type 0 gives bsFlag 1 and so mmlb 2. Any other type gives mmlb 1.
        val bsFlag: Byte = if (pi.type == 0)
            1 else 0
        orderBean.zjzh = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH
        orderBean.tradePwd = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord
        orderBean.gdzh = pi.gdzh
        orderBean.hydm = pi.hydm
        orderBean.market = pi.tradeMarket
        orderBean.kpcFlag = 2
        orderBean.bdFlag = pi.bdFlag
        orderBean.mmlb = if (bsFlag.toInt() != 0) 2 else 1
        orderBean.jglb = dpType
        orderBean.zqType = 0
        // A wtNum of -1 takes the quantity from pi.kysl. A decimal string is truncated, so "2.7"
        // becomes 2.
        orderBean.wtNum = if (wtNum != -1) wtNum else if (pi.kysl.contains(".")) pi.kysl.toFloat().toInt() else pi.kysl.toInt()
        // For jglb 1, type 0 uses buyPrice and other types use sellPrice. jglb 2 swaps the two.
        // dpType only yields 1 or 2, so one branch always sets the price.
        if (orderBean.jglb.toInt() == 1) {
            orderBean.wtPrice = if (bsFlag.toInt() != 0) pi.buyPrice else pi.sellPrice
        } else if (orderBean.jglb.toInt() == 2) {
            orderBean.wtPrice = if (bsFlag.toInt() != 0) pi.sellPrice else pi.buyPrice
        }
        return orderBean
    }
}
