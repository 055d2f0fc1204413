/*
 * Holds process-wide mutable settings in a companion object that ForegroundService reads when it
 * builds its notification, plus small helpers. Callers assign launcherClass, channelName, title
 * and notificationId before the service starts, and the service calls showBackgroundWarning after
 * going foreground.
 */
package com.sellalia.common.app

import android.app.ActivityManager
import android.content.Context
import com.sellalia.utils.ArrayListUtil
import com.sellalia.utils.ToastUtils

/**
 * 前台服务辅助类
 * 设置标题 setLauncherClass、setTitle、setChannelName
 */
class ForegroundServiceUtil {

    companion object {

        var notificationId: Int = 0
        /**
         * Holds only 0, so isInWhitelist is true for 0 and false for any other value.
         */
        private val whitelist: ArrayList<Int> = ArrayListUtil.createArrayList(
            *arrayOf(
                0
            )
        )

        var launcherClass: Class<*>? = null //通知点击跳转
        var channelName: String? = null
        var title: String? = null
        var switchedToBackground: Boolean = false
        var foregroundEnabled: Boolean = true
            private set

        fun showBackgroundWarning() {
            ToastUtils.showRxToast("APP已被切换到后台,不会要求您输入任何隐私信息.后台运行中请勿在任一页面输入证券资金账号、密码、身份证等重要信息!")
        }

        /**
         * 程序是否在前台运行
         */
        fun isAppInForeground(context: Context): Boolean {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appProcesses = activityManager.runningAppProcesses
            // Matches only a process that is both at foreground importance and named like this
            // app's process, so another app's foreground process does not count.
            for (appProcess in appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcess.processName == context.applicationInfo.processName) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * 如果请求的stockMarket在若干中任意一个白名单内,则true
         */
        fun isInWhitelist(stockMarket: Int): Boolean {
            return whitelist.contains(stockMarket)
        }
    }
}
