// Stand-in for the Vivo union SDK: initSdk keeps the app id; exit confirms at once; role reports are kept.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

public class VivoUnionSDK {

    private static String appId;

    /** The last role report, for tests. */
    public static VivoRoleInfo lastRoleInfo;

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        callback.onExitConfirm();
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        lastRoleInfo = roleInfo;
    }
}
