/*
 * A single-method callback that consumes a value of type T; andThen delegates chaining to
 * MyConsumerDefaults.
 */
package com.sellalia.utils;

public interface MyConsumer<T> {

    //完成对T类型输入参数的“消费”动作
    void accept(T t);

   //消费动作有顺序
   default MyConsumer<T> andThen(MyConsumer<? super T> after) {
       return MyConsumerDefaults.andThen(this, after);
   }

}
