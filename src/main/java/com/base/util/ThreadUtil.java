/*
 * Runs tasks either on the main thread or on one shared pool of background threads.
 */
package com.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so a background
     * task never waits in a queue behind another.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    /**
     * Runs at once when called on the main thread, otherwise posts to the main looper in call order.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
