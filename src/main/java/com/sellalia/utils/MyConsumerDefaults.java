package com.sellalia.utils;

import java.util.Objects;

/**
 * MyConsumer 默认方法的静态实现
 */
public final class MyConsumerDefaults {
    /**
     * A null second consumer fails here, at composition, not later in accept.
     */
    public static MyConsumer andThen(final MyConsumer myConsumer, final MyConsumer myConsumer2) {
        Objects.requireNonNull(myConsumer2);
        return new ChainedConsumer(myConsumer, myConsumer2);
    }

    /**
     * Strictly first, then second; if first throws, second is not run.
     */
    public static void acceptInSequence(final MyConsumer myConsumer, final MyConsumer myConsumer2, final Object o) {
        myConsumer.accept(o);
        myConsumer2.accept(o);
    }
}
