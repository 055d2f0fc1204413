/*
 * Runs a once-per-second countdown for a verification-code button. While it runs, the button and
 * an input field stay disabled. One shared Disposable holds the active countdown, so starting a
 * new one cancels the old, and maxAmountTimeRemain exposes the seconds left to other code.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object ObservableUtil {

    /**
     * Updated on every tick; reset to 0 by timeCountDispose.
     */
    @JvmField
    var maxAmountTimeRemain = 0L // 短信验证码倒计时剩余时间

    private var timeCountDisposable: Disposable? = null //短信验证码时间倒计时

    //获取验证码倒计时
    @JvmStatic
    @SuppressLint("CheckResult")
    fun startCountdownTime(tv: View?, editText: EditText?, maxTime: Long) {
        // Any running countdown is cancelled first, so at most one timer updates the views.
        if (null != timeCountDisposable) {
            timeCountDisposable?.dispose()
            timeCountDisposable = null
        }
        // A non-positive maxTime leaves the views as they are.
        if (maxTime <= 0) return
        /*
            maxTime 倒计时总时间，单位秒
         */
        timeCountDisposable = Observable.just(maxTime)
            .flatMap { time: Long? ->
                tv?.isEnabled = false
                editText?.isEnabled = false
                // tv is cast to TextView here and at each tick, so the caller must pass a non-null
                // TextView.
                RxTextView.text(tv as TextView).accept("${time}秒")
                //每秒计数一次，共计 maxTime 次
                Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
                    .take(time!!)
            }
            .map { aLong: Long? -> maxTime - (aLong!! + 1) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { aLong: Long? ->
                maxAmountTimeRemain = aLong!!
                // Example: maxTime 60 makes interval emit 0..59, which map to 59..0. At 0 the
                // views are re-enabled and the label is restored.
                if (aLong == 0L) {
                    timeCountDisposable = null
                    tv?.isEnabled = true
                    editText?.isEnabled=true
                    RxTextView.text(tv as TextView).accept("获取验证码")
                } else {
                    RxTextView.text(tv as TextView).accept("${aLong}秒")
                }
            }
    }

    //取消验证码时间倒计时的任务
    @JvmStatic
    fun timeCountDispose() {
        // Cancelling mid-count leaves the views disabled, because only the final tick re-enables
        // them.
        timeCountDisposable?.dispose()
        timeCountDisposable = null
        maxAmountTimeRemain = 0L
    }


}
