/*
 * Writes every SDK message to the Android log under one tag.
 */
package com.base.util;

import android.util.Log;

/**
 * SDK log lines, all under one tag.
 */
public class LogUtil {

    private static final String TAG = "BranelinSDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
