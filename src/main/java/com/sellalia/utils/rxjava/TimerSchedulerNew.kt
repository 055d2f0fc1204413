/*
 * Callback interface whose onSchedule receives the View it concerns.
 */
package com.sellalia.utils.rxjava

import android.view.View

interface TimerSchedulerNew {
    fun onSchedule(view: View)
}
