/*
 * Work pair for handleDataByThread: background producer, main-thread consumer.
 */
package com.sellalia.utils.rxjava;

public interface RxScheduler<T> {

    T doInThread();

    void doInUI(T t);
}
