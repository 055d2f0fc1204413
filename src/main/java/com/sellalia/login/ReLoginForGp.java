package com.sellalia.login;

/**
 * Automatic relogin of the stock trade account. The program relogins through its reconnect helpers
 * (com.sellalia.common.reconnect), and nothing schedules a relogin here, so the logouts that call
 * cancel find nothing pending.
 */
public final class ReLoginForGp {
    private static final ReLoginForGp INSTANCE = new ReLoginForGp();

    private ReLoginForGp() {
    }

    public static ReLoginForGp getInstance() {
        return INSTANCE;
    }

    /** Ends a pending relogin; there is none (see the class comment). */
    public void cancel() {
    }
}
