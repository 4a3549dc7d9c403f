// Stand-in for Umeng's set-up: keeps what it was given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static boolean logEnabled;

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
