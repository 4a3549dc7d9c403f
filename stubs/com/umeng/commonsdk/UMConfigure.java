// Stand-in for Umeng's set-up: keeps the channel and device type it was given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static String channel;
    public static int deviceType;

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        channel = channelName;
        deviceType = type;
    }

    /**
     * Empty here; in Umeng it toggles SDK logging.
     */
    public static void setLogEnabled(boolean enabled) {
    }
}
