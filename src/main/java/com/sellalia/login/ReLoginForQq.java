package com.sellalia.login;

/**
 * Automatic relogin of the options trade account. The program relogins through its reconnect helpers
 * (com.sellalia.common.reconnect), and nothing schedules a relogin here, so the logouts that call
 * cancel find nothing pending.
 */
public final class ReLoginForQq {
    private static final ReLoginForQq INSTANCE = new ReLoginForQq();

    private ReLoginForQq() {
    }

    public static ReLoginForQq getInstance() {
        return INSTANCE;
    }

    /** Ends a pending relogin; there is none (see the class comment). */
    public void cancel() {
    }

    /** Same as cancel. */
    public void clear() {
        cancel();
    }

    /** Same as cancel. */
    public void stop() {
        cancel();
    }
}
