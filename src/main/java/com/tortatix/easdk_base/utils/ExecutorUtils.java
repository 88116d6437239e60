/*
 * Gives the whole SDK one static cached thread pool, created when the class loads.
 */
package com.tortatix.easdk_base.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for SDK background work.
 */
public class ExecutorUtils {
    /**
     * A cached pool starts a new thread whenever none is idle, so tasks do not queue behind each
     * other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
