// Stand-in for the Vivo union SDK: initSdk keeps the app id.
package com.vivo.unionsdk.open;

import android.content.Context;

public class VivoUnionSDK {

    private static String appId;

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }
}
