/*
 * Supplies two view helpers. onTouchListener opens the KeyBoardDialogUtils keyboard for the
 * touched EditText. setCheckPrivacyView finds the privacy entry TextView and hides it in SDK mode
 * or when the mini-file broker code is in QSDM_LIST. It then colors the entry, titles it from the
 * first protocol that HqUtil returns, and on click opens that protocol as a URL page or as a
 * detail dialog.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sellalia.R
import com.sellalia.common.app.QlMobileApp
import com.sellalia.widgetmodle.safekeyboard.KeyBoardDialogUtils

object ListenerUtil {

    private val QSDM_LIST = listOf(3004, 4)//特殊券商代码

    /**
     * 触摸事件
     */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun onTouchListener(keyBoardDialogUtils: KeyBoardDialogUtils): View.OnTouchListener {
        return View.OnTouchListener { view, _ ->
            keyBoardDialogUtils.show(view as EditText)
            // Returning false leaves the event unconsumed, so the EditText still handles the touch
            // itself.
            false
        }
    }

    /**
     * 设置隐私协议的展示
     */
    @JvmStatic
    fun setCheckPrivacyView(activity: Activity, view: View?, resourceId: Int) {
        val privacyProtocols = HqUtil.getPrivacyProtocol()
        val defaultProtocol = if (privacyProtocols.isEmpty()) {
            null
        } else {
            privacyProtocols[0]
        }

        // The given parent view is searched first; if it is null or lacks the id, the activity's
        // layout is searched.
        val tv_ql_yinsi = view?.findViewById<TextView>(resourceId) ?: activity.findViewById<TextView>(resourceId)
        tv_ql_yinsi?.visibility = View.VISIBLE
        // SDK 模式或特殊券商不显示隐私协议入口
        if (QlMobileApp.getInstance().isSdk || QSDM_LIST.contains(QlMobileApp.getInstance().getQSIDFromMIniFile())) {
            tv_ql_yinsi?.visibility = View.GONE
        }
        tv_ql_yinsi?.setTextColor(ResourcesCompat.getColor(activity.resources, R.color.ql_yinsi_blue, null))

        if (defaultProtocol != null) {
            tv_ql_yinsi?.text = defaultProtocol.title
        }
        // With no protocol the listener is still set, but a click does nothing.
        tv_ql_yinsi?.setOnClickListener {
            defaultProtocol?.apply {
                if (isUrl) {
                    PageUtils.openUrlPage(
                        activity,
                        detailPageTitle,
                        urlOrFileName,
                        false
                    )
                } else {
                    RiskWarningDialogUtils.getInstance().showDetailDialog(activity, urlOrFileName)
                }
            }
        }
    }
}
