/*
 * Runs a task on the shared cached pool from ExecutorUtils.
 */
package com.tortatix.easdk_base.utils;

public class ThreadUtils {

    public static void runInBackground(Runnable r) {
        ExecutorUtils.getExecutor().execute(r);
    }
}
