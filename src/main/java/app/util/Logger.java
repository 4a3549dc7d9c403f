/*
 * Thin wrapper over android.util.Log that drops every message while the private DEBUG flag is
 * false, and nothing in this class changes that flag.
 */
package app.util;

import cipher.StringCipher;

import android.util.Log;

public class Logger {
    private static boolean DEBUG =false;
    private static String TAG = StringCipher.decrypt(new byte[]{}, "");
    public static void v(String message){
        if (DEBUG) Log.v(TAG, message);
    }
    public static void v(String tag, String message){
        if (DEBUG) Log.v(tag, message);
    }
    public static void d(String tag, String message){
        if (DEBUG) Log.d(tag, message);
    }
    /**
     * The one-argument d and e use an empty tag rather than TAG, and only v(String) uses TAG.
     */
    public static void d(String message){
        if (DEBUG) Log.d("", message);
    }

    public static void e(String message){
        if (DEBUG) Log.e("", message );
    }

    public static void e(String tag, String message ){
        if (DEBUG) Log.e(tag, message );
    }

    public static void e(String tag, String message, Throwable t){
        if (DEBUG) Log.e(tag, message, t);
    }

}
