/*
 * Chains two MyConsumer instances: accept hands the same object to first and then second, and
 * andThen wraps this chain again, so chains can nest to any length.
 */
package com.sellalia.utils;

public final class ChainedConsumer implements MyConsumer {
    private final MyConsumer first;
    private final MyConsumer second;

    public ChainedConsumer(final MyConsumer first, final MyConsumer second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(final Object o) {
        MyConsumerDefaults.acceptInSequence(this.first, this.second, o);
    }

    @Override
    public MyConsumer andThen(final MyConsumer myConsumer) {
        return MyConsumerDefaults.andThen(this, myConsumer);
    }
}
