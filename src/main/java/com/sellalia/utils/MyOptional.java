package com.sellalia.utils;

/**
 * A value that may be absent, handed to a MyConsumer only when present.
 */
public final class MyOptional<T> {
    private final T value;

    private MyOptional(T value) {
        this.value = value;
    }

    public static <T> MyOptional<T> ofNullable(T value) {
        return new MyOptional<>(value);
    }

    public void ifPresent(MyConsumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
