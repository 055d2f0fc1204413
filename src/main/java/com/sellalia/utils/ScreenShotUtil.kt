/*
 * Gathers name-based checks for screens that need privacy or screenshot handling, plus a broker
 * check based on the app's configured code.
 */
package com.sellalia.utils

import com.sellalia.common.app.QlMobileApp

object ScreenShotUtil {

    /**
     * Broker codes listed here make isSupportNewPrivacyBroker return false.
     */
    @JvmStatic
    private val QSDM_SET = setOf(4) // 不支持新隐私协议的券商代码


    // 隐私协议截屏变更
    @JvmStatic
    fun isPrivacyProtocolCheckClassName(className: String): Boolean {
        when{
            // Matches a substring of the name, so any longer name containing one of these words
            // passes as well.
            className.contains("LoginForQQ") ||
                    className.contains("LoginForAll") ||
                    className.contains("LoginForGP") -> return true
            else -> return false
        }
    }

    @JvmStatic
    fun isScreenShotListenerClassName(mClass: Class<*>): Boolean {
        // Uses the fully qualified name, so a match in the package path counts too.
        return mClass.name.contains("Login") || mClass.name.contains("Transfer") || mClass.name.contains("ModfiyPwd")
    }

    @JvmStatic
    fun isSupportNewPrivacyBroker(): Boolean { // 是否支持新隐私协议
        val qsid = QlMobileApp.getInstance().qsidFromMIniFile
        // Support needs both a code outside the set and an app that is not running as an SDK.
        return !QSDM_SET.contains(qsid) && !QlMobileApp.getInstance().isSdk
    }

}
