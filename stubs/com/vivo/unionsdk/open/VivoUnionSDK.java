// Stand-in for the Vivo union SDK: initSdk keeps the app id; a payment answers unpaid ("-1")
// unless a test called answerPaidOnce(), then success with a made transaction number.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

public class VivoUnionSDK {

    private static String appId;

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }

    private static boolean paidOnce;
    private static int transactions;

    /** The next payment is paid. */
    public static synchronized void answerPaidOnce() {
        paidOnce = true;
    }

    public static void pay(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        String transNo = null;
        synchronized (VivoUnionSDK.class) {
            if (paidOnce) {
                paidOnce = false;
                transNo = "vivo-" + (++transactions) + "-" + payInfo.cpOrderNo;
            }
        }
        if (transNo == null) {
            callback.onVivoPayResult(null, false, "-1");
        } else {
            callback.onVivoPayResult(transNo, true, "0");
        }
    }
}
