package com.sellalia.common.net.netty.common;

import com.sellalia.utils.L;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared executor for connection attempts: 20 core threads, 25 s keep-alive.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private ThreadPoolExecutor executor = null;

    private ThreadPoolManager() {
        ensureExecutor();
    }

    private ThreadPoolExecutor ensureExecutor() {
        if (executor == null) {
            // With an unbounded queue, the pool never grows past its 20 core threads, and extra
            // tasks wait in the queue.
            executor = new ThreadPoolExecutor(20, 100, 25, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }
        return executor;
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public synchronized void execute(Runnable r) {
        if (r == null)
            return;
        try {
            if (executor != null) {
                // when the core threads are all busy, replace the pool with a fresh one
                if (executor.getActiveCount() >= 20) {
                    shutdownExecutor();
                    ensureExecutor().execute(r);
                } else {
                    executor.execute(r);
                }
            } else {
                ensureExecutor().execute(r);
            }
        } catch (Exception e) {
            // Rejected or failed submissions are only logged, and the task is dropped.
            L.e(e.getMessage());
        }
    }

    /**
     * Queued and running tasks finish, but no new ones are accepted. The next execute builds a
     * fresh pool.
     */
    public synchronized void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
        }
        executor = null;
    }
}
