/*
 * Wraps two process-wide executors: execute uses a cached pool that grows as needed, so tasks may
 * overlap, while enqueue runs tasks one at a time in submission order.
 */
package com.obnelio.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread: execute on a pool, enqueue one after another on a single thread.
 */
public class BackgroundExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static void enqueue(Runnable task) {
        SERIAL.execute(task);
    }
}
