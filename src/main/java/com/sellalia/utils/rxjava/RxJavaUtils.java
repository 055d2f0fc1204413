/*
 * Thread-switching helpers on RxJava 2. throttleFirst keeps one emitter per caller-held
 * AtomicReference and throttles the values pushed through it. handleDataByThread runs
 * RxScheduler.doInThread on the io scheduler and passes the result to doInUI on the main thread
 * through rxSchedulerHelper.
 */
package com.sellalia.utils.rxjava;

import android.annotation.SuppressLint;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class RxJavaUtils<T> {

    /**
     * 去处重复的点击事件
     */
    @SuppressLint("CheckResult")
    public static <T> void throttleFirst(AtomicReference<FlowableEmitter<Object>> flowableEmitter,
                                         T view, long delay, TimerScheduler timerScheduler) {
        // The first call builds the stream and stores its emitter once the subscription runs on
        // the main thread. Throttling spans calls only when the caller reuses the same reference.
        if (flowableEmitter.get() == null) {
            Flowable.create((FlowableOnSubscribe<Object>) emitter -> {
                flowableEmitter.set(emitter);
                emitter.onNext(view);
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .throttleFirst(delay, TimeUnit.MILLISECONDS)
                    .subscribe(s -> timerScheduler.onSchedule());
        } else {
            // Later calls push into the stored emitter. Values within delay ms of the last
            // accepted one are dropped, and each accepted one calls onSchedule on the main thread.
            flowableEmitter.get().onNext(view);
        }
    }

    /**
     * 线程跳转: 在子线程执行 doInThread，结果交给主线程的 doInUI
     */
    public void handleDataByThread(final RxScheduler<T> rxScheduler) {
        if (rxScheduler == null) return;

        Flowable.create(new FlowableOnSubscribe<T>() {
                    @Override
                    public void subscribe(FlowableEmitter<T> flowableEmitter) {
                        // This runs on an io thread. An exception here, or a null result, which
                        // RxJava 2 rejects, reaches onError, which does nothing, so doInUI is not
                        // called.
                        T value = rxScheduler.doInThread();
                        flowableEmitter.onNext(value);
                        flowableEmitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                .compose(rxSchedulerHelper())
                .subscribe(new Subscriber<T>() {
                    private Subscription s;

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Items are requested one at a time; the source emits only one before
                        // completing.
                        s.request(1);
                        this.s = s;
                    }

                    @Override
                    public void onNext(T value) {
                        rxScheduler.doInUI(value);
                        s.request(1);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 线程切换: 后台线程执行，主线程接收
     */
    public static <T> FlowableTransformer<T, T> rxSchedulerHelper() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Flowable<T> apply(Flowable<T> flowable) {
                // subscribeOn moves the source onto io, and observeOn delivers results on the main
                // thread.
                return flowable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
