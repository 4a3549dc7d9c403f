/*
 * A static slot for the application context, set by JMData.init; get returns null before that.
 */
package com.base.log.config;

import android.content.Context;

/**
 * The application context, kept once JMData is set up.
 */
public class ApplicationContextHolder {

    private static Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
