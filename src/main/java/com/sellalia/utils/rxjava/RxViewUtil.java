/*
 * Binds throttled click handlers to Android views and adapter items through RxBinding. Each method
 * ignores a null view or callback and subscribes with throttleFirst, so clicks within the delay
 * after an accepted click are dropped. No Disposable is kept, so a binding lasts until the view's
 * click listener is replaced; binding the same view again replaces the earlier listener.
 */
package com.sellalia.utils.rxjava;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxAdapterView;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RxViewUtil {

    /**
     * 点击事件
     */
    @SuppressLint("CheckResult")
    public static void clicks(View view,long delayed,TimeUnit TimeUnit, TimerScheduler timerScheduler) {
        if (view == null || timerScheduler == null)
            return;
        // Here the caller picks the time unit; inside this method the parameter named TimeUnit
        // hides the class of that name.
        RxView.clicks(view).throttleFirst(delayed, TimeUnit).subscribe(o -> timerScheduler.onSchedule());
    }

    @SuppressLint("CheckResult")
    public static void clicks(View view, long delayed, TimerScheduler timerScheduler) {
        if (view == null || timerScheduler == null)
            return;

        RxView.clicks(view).throttleFirst(delayed, TimeUnit.MILLISECONDS).subscribe(o -> timerScheduler.onSchedule());
    }

    @SuppressLint("CheckResult")
    public static void clicks(long delayed, TimerScheduler timerScheduler, View... view) {
        // Each view gets its own throttle, so quick clicks on different views are all delivered.
        if (view == null || timerScheduler == null)
            return;
        Flowable.fromArray(view).subscribe(v -> {
            RxView.clicks(v).throttleFirst(delayed, TimeUnit.MILLISECONDS).subscribe(o -> timerScheduler.onSchedule());
        });
    }

    @SuppressLint("CheckResult")
    public static void clicks(long delayed, TimerSchedulerNew timerSchedulerNew, View... view) {
        if (view == null || timerSchedulerNew == null)
            return;
        // The callback receives the clicked view, so one TimerSchedulerNew can serve several
        // views.
        Flowable.fromArray(view).subscribe(v -> {
            RxView.clicks(v).throttleFirst(delayed, TimeUnit.MILLISECONDS).subscribe(o -> timerSchedulerNew.onSchedule(v));
        });
    }

    @SuppressLint("CheckResult")
    public static void clicks(View view, long delayed, TimerSchedulerNew timerSchedulerNew) {
        if (view == null || timerSchedulerNew == null)
            return;
        // Wrapping the single view in an array reuses the same binding pattern as the varargs
        // form.
        Flowable.fromArray(new View[]{view}).subscribe(v -> {
            RxView.clicks(v).throttleFirst(delayed, TimeUnit.MILLISECONDS).subscribe(o -> timerSchedulerNew.onSchedule(v));
        });
    }

    @SuppressLint("CheckResult")
    public static <T extends Adapter> void itemClicks(AdapterView<T> adapterView, long delayed, TimerScheduler2 timerScheduler2) {
        if (adapterView == null || timerScheduler2 == null)
            return;
        // itemClicks emits the clicked position. The cast selects the Consumer overload of
        // subscribe, and the position is passed to onSchedule.
        RxAdapterView.itemClicks(adapterView).throttleFirst(delayed, TimeUnit.MILLISECONDS).subscribe((Consumer<Integer>) timerScheduler2::onSchedule);
    }
}
