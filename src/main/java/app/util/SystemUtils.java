/*
 * Static Android helpers that share no state. They cover typed reads and writes of the app's
 * private preferences, VPN, proxy and network-type checks, and a reflective Android 9 warning
 * switch. The rest are app launch and install checks through IntentHelper, printable-ASCII
 * filtering and dp-to-pixel conversion.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;

public class SystemUtils {

    /**
     * Every overload reads and writes the same private file, named after the package, so a key
     * written by one putAndCommitKey is seen by every getByKey.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void putAndCommitKey(Context context, String key, String value) {
        // commit() writes synchronously, so the caller waits for the disk write; its boolean
        // result is dropped.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putAndCommitKey(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void putAndCommitKey(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    // A value stored under the key with another type gives the default
    public static String getByKey(Context context, String key, String defaultValue) {
        try {
            return prefs(context).getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * defaultValue is unboxed when passed to getBoolean, so a null default throws
     * NullPointerException, which the catch does not handle.
     */
    public static boolean getByKey(Context context, String key, Boolean defaultValue) {
        try {
            return prefs(context).getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static int getByKey(Context context, String key, int defaultValue) {
        try {
            return prefs(context).getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    // Android 9 shows a warning dialog about hidden API use: mark it as already shown
    public static void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Field warningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            warningShown.setAccessible(true);
            // invoke(null) calls the static currentActivityThread() to get this process's
            // ActivityThread, whose flag is then set; any reflection failure falls into the empty
            // catch.
            warningShown.setBoolean(currentActivityThread.invoke(null), true);
        } catch (Throwable e) {
        }
    }

    public static boolean isVPN() {
        try {
            // An interface that is up and named with a tun or ppp prefix counts, e.g. tun0 gives
            // true and wlan0 does not; any enumeration failure leaves false.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isProxy() {
        // Only the JVM property is read; a missing or empty host counts as no proxy.
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }

    /**
     * Keeps only characters from space (0x20) through tilde (0x7E), e.g. "Héllo\n" gives "Hllo";
     * null gives "".
     */
    public static String removeNotAnsii(String text) {
        StringBuilder builder = new StringBuilder();
        if (text != null) {
            for (char c : text.toCharArray()) {
                if (c >= 0x20 && c <= 0x7E) {
                    builder.append(c);
                }
            }
        }
        return builder.toString();
    }

    public static String getNetString(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or a network that is not connected all give "NONE";
        // otherwise the type name, such as WIFI, is returned.
        NetworkInfo networkInfo = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getTypeName();
        }
        return "NONE";
    }

    public static void openApp(Context context, String packageName) {
        // The intent is null when the package has no launch activity; it is still handed to
        // IntentHelper.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentHelper.startActivitySafely(context, intent);
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        return IntentHelper.isPackageInstalled(context, packageName);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
