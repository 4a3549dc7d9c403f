/*
 * Keeps a launch counter and the time of the last launch in the SDK's default preferences file.
 */
package com.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.util.io.PreferencesUtil;

public class LauncherUtil {

    /**
     * Counts this launch and keeps its time.
     */
    public static void onLauncher(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PreferencesUtil.DEFAULT_FILE, Context.MODE_PRIVATE);
        // The count starts from 0 when it is missing, so the first launch stores 1, and the time
        // is in epoch milliseconds.
        prefs.edit()
                .putInt("launch_count", prefs.getInt("launch_count", 0) + 1)
                .putLong("last_launch", System.currentTimeMillis())
                .apply();
    }
}
