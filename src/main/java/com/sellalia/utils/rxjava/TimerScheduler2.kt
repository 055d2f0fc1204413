/*
 * Callback interface whose onSchedule receives an Int named cout.
 */
package com.sellalia.utils.rxjava

interface TimerScheduler2 {
    fun onSchedule(cout: Int)
}
