/*
 * Callback interface whose single onSchedule method takes no arguments.
 */
package com.sellalia.utils.rxjava

interface TimerScheduler {
    fun onSchedule()
}
