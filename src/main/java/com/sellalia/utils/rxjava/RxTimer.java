/*
 * Delayed and repeating callbacks on the main thread, with each timer kind tracking its
 * subscription in its own static slot so it can be cancelled. On subscribe, each subscriber stores
 * its Subscription in its slot and requests one tick at a time through that slot after each
 * callback. On completion or error it clears the slot only if the slot still holds its own handle.
 * A second start of the same kind overwrites the slot, so that kind's cancel method stops only the
 * newest one; uncancellableTimer keeps no handle.
 */
package com.sellalia.utils.rxjava;

import android.annotation.SuppressLint;

import com.sellalia.utils.L;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class RxTimer {

    private static final String TAG = "RxTimer";

    /**
     * Slot for timer; conditionalTimer and each interval kind use separate slots below.
     */
    private static Subscription mSubscription;
    private static Subscription mConditionalSubscription;
    private static Subscription mIntervalSubscription;

    /**
     * The Gp and Qq interval kinds have their own slots, separate from mIntervalSubscription and
     * from each other.
     */
    private static Subscription mGpIntervalSubscriptionCTP;
    private static Subscription mQqIntervalSubscriptionCTP;
    /**
     * 定时器用到的固定时间间隔
     */
    public static final class TimeDelay {
        /**
         * Fixed refresh interval in milliseconds, that is 15 seconds.
         */
        public static final int TIME_REFRESH_PERIOD = 15000;
    }
    /**
     * 取消定时器
     */
    public static void cancelTimer() {
        // Cancelling stops delivery and nulls the slot, so a repeat call does nothing; an earlier
        // timer whose handle was overwritten is not affected.
        if (mSubscription != null) {
            mSubscription.cancel();
            mSubscription = null;
        }
    }
    public static void cancelConditionalTimer() {
        // Same pattern as cancelTimer, applied to the conditionalTimer slot.
        if (mConditionalSubscription != null) {
            mConditionalSubscription.cancel();
            mConditionalSubscription = null;
        }
    }

    /**
     * 取消轮询定时器
     */
    public static void cancelIntervalTimer() {
        // Same pattern, applied to the slot filled by interval.
        if (mIntervalSubscription != null) {
            mIntervalSubscription.cancel();
            mIntervalSubscription = null;
        }
    }

    /**
     * 取消Gp轮询定时器
     */
    public static void cancelGpIntervalTimerCTP() {
        // Same pattern, applied to the slot filled by intervalGpCTP.
        if (mGpIntervalSubscriptionCTP != null) {
            mGpIntervalSubscriptionCTP.cancel();
            mGpIntervalSubscriptionCTP = null;
        }
    }

    /**
     * 取消Qq轮询定时器
     */
    public static void cancelQqIntervalTimerCTP() {
        // Same pattern, applied to the slot filled by intervalQqCTP.
        if (mQqIntervalSubscriptionCTP != null) {
            mQqIntervalSubscriptionCTP.cancel();
            mQqIntervalSubscriptionCTP = null;
        }
    }

    /**
     * 延迟执行
     *
     * @param milliseconds   延迟毫秒数
     * @param timerScheduler 回调
     */
    public static void timer(long milliseconds, final TimerScheduler timerScheduler) {
        // A null callback starts nothing and leaves the slot unchanged.
        if (timerScheduler == null) return;

        // Flowable.timer emits a single 0L after the delay on the computation scheduler and then
        // completes; observeOn moves the callback to the main thread.
        Flowable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    private Subscription own;

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                        // own remembers this subscriber's handle, so later clearing can tell it
                        // apart from a newer timer's.
                        mSubscription = own = s;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        timerScheduler.onSchedule();
                        if (mSubscription != null) {
                            // The request goes through the slot, which may by then hold a newer
                            // timer's handle.
                            mSubscription.request(1);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors clear this timer's handle (not a later timer's) and are logged
                        // by message only.
                        if (mSubscription == own) mSubscription = null;
                        L.e(TAG, t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // On completion this timer's own handle is cleared; a timer started
                        // after it keeps its handle and still fires.
                        if (mSubscription == own) mSubscription = null;
                    }
                });
    }
    public static void conditionalTimer(long milliseconds, Predicate<Long> predicate, final TimerScheduler timerScheduler) {
        if (timerScheduler == null) return;
        // A given predicate sees the tick value 0L before observeOn, so it runs on the timer's
        // computation thread. Returning false skips onSchedule, and the timer just completes.
        Flowable<Long> f1= Flowable.timer(milliseconds, TimeUnit.MILLISECONDS);
        if (predicate!= null){
            f1 = f1.filter(predicate);
        }
        Flowable<Long> f2= f1.observeOn(AndroidSchedulers.mainThread());
        f2.subscribe(new Subscriber<Long>() {
                    private Subscription own;

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                        // Uses its own slot, so timer and conditionalTimer can run and be cancelled
                        // independently.
                        mConditionalSubscription = own = s;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        timerScheduler.onSchedule();
                        if (mConditionalSubscription != null) {
                            mConditionalSubscription.request(1);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A predicate that throws ends here without logging, after clearing this
                        // timer's handle.
                        if (mConditionalSubscription == own) mConditionalSubscription = null;
                    }

                    @Override
                    public void onComplete() {
                        if (mConditionalSubscription == own) mConditionalSubscription = null;
                    }
                });
    }
    /**
     * 延迟执行
     *
     * @param milliseconds   延迟毫秒数
     * @param timerScheduler 回调
     */
    @SuppressLint("CheckResult")
    public static void uncancellableTimer(long milliseconds, final TimerScheduler timerScheduler) {
        if (timerScheduler == null) return;

        // No Subscription is kept, so none of the cancel methods reach this timer.
        Flowable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    timerScheduler.onSchedule();
                });
    }

    /**
     * 轮询
     *
     * @param initViewDelayed 首次延迟毫秒数
     * @param milliseconds    间隔毫秒数
     * @param timerScheduler  回调
     */
    public static void interval(long initViewDelayed, long milliseconds, final TimerScheduler timerScheduler) {
        if (timerScheduler == null) return;

        // The first tick comes after initViewDelayed and then one every milliseconds, counting up
        // from 0. Ticks are produced on the computation scheduler and delivered on the main
        // thread.
        Flowable.interval(initViewDelayed, milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    private Subscription own;

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                        // Stored for cancelIntervalTimer; a second interval call overwrites it,
                        // leaving the first without a cancel handle.
                        mIntervalSubscription = own = s;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        timerScheduler.onSchedule();
                        if (mIntervalSubscription != null) {
                            // Each tick asks for the next one through the slot; once
                            // cancelIntervalTimer has nulled it, no further request is made here.
                            mIntervalSubscription.request(1);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // An older interval, whose handle a newer one took, fails for want of
                        // requests; it clears only its own handle, so the newer one keeps running.
                        if (mIntervalSubscription == own) mIntervalSubscription = null;
                    }

                    @Override
                    public void onComplete() {
                        if (mIntervalSubscription == own) mIntervalSubscription = null;
                    }
                });
    }

    /**
     * Gp轮询
     *
     * @param initViewDelayed 首次延迟毫秒数
     * @param milliseconds    间隔毫秒数
     * @param timerScheduler  回调
     */
    public static void intervalGpCTP(long initViewDelayed, long milliseconds, final TimerScheduler timerScheduler) {
        if (timerScheduler == null) return;

        // Same flow as interval, but the handle lives in mGpIntervalSubscriptionCTP, so
        // cancelIntervalTimer and cancelQqIntervalTimerCTP leave this one running.
        Flowable.interval(initViewDelayed, milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    private Subscription own;

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                        mGpIntervalSubscriptionCTP = own = s;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        timerScheduler.onSchedule();
                        if (mGpIntervalSubscriptionCTP != null) {
                            mGpIntervalSubscriptionCTP.request(1);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Clears only this subscriber's own handle, as in interval.
                        if (mGpIntervalSubscriptionCTP == own) mGpIntervalSubscriptionCTP = null;
                    }

                    @Override
                    public void onComplete() {
                        if (mGpIntervalSubscriptionCTP == own) mGpIntervalSubscriptionCTP = null;
                    }
                });
    }

    /**
     * Qq轮询
     *
     * @param initViewDelayed 首次延迟毫秒数
     * @param milliseconds    间隔毫秒数
     * @param timerScheduler  回调
     */
    public static void intervalQqCTP(long initViewDelayed, long milliseconds, final TimerScheduler timerScheduler) {
        if (timerScheduler == null) return;

        // Same flow as interval, but the handle lives in mQqIntervalSubscriptionCTP, so the other
        // cancel methods leave this one running.
        Flowable.interval(initViewDelayed, milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    private Subscription own;

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(1);
                        mQqIntervalSubscriptionCTP = own = s;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        timerScheduler.onSchedule();
                        if (mQqIntervalSubscriptionCTP != null) {
                            mQqIntervalSubscriptionCTP.request(1);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (mQqIntervalSubscriptionCTP == own) mQqIntervalSubscriptionCTP = null;
                    }

                    @Override
                    public void onComplete() {
                        if (mQqIntervalSubscriptionCTP == own) mQqIntervalSubscriptionCTP = null;
                    }
                });
    }
}
