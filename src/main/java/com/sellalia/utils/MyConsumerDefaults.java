/*
 * Static bodies behind MyConsumer's andThen and accept. andThen rejects a null follower, and
 * acceptInSequence runs first then second, so an exception from first skips second.
 */
package com.sellalia.utils;

import java.util.Objects;

/**
 * MyConsumer 默认方法的静态实现
 */
public final class MyConsumerDefaults {
    public static MyConsumer andThen(final MyConsumer first, final MyConsumer second) {
        Objects.requireNonNull(second);
        return new ChainedConsumer(first, second);
    }

    public static void acceptInSequence(final MyConsumer first, final MyConsumer second, final Object o) {
        first.accept(o);
        second.accept(o);
    }
}
