/*
 * Reads and writes single values in private SharedPreferences files, either one the caller names
 * or the default file that LauncherUtil also uses.
 */
package com.base.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences; the forms without a file name use the SDK's default file.
 */
public class PreferencesUtil {

    public static final String DEFAULT_FILE = "branelin_prefs";

    private static SharedPreferences prefs(Context context, String file) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is not in the default file.
        return getString(context, DEFAULT_FILE, key, null);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, DEFAULT_FILE, key, value);
    }

    public static String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply updates memory at once and writes to disk later, so an immediate read sees the new
        // value, but a crash before the write can lose it.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }
}
