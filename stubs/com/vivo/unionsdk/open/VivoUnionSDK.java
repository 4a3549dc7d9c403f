// Stand-in for the Vivo union SDK: initSdk takes the app id; exit confirms at once; role reports are kept; login signs
// in the local user at once; a payment answers unpaid ("-1") unless a test called answerPaidOnce(), then success with
// a made transaction number.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import localuser.LocalUser;

public class VivoUnionSDK {

    private static VivoAccountCallback accountCallback;

    /** The last role report, for tests. */
    public static VivoRoleInfo lastRoleInfo;

    /**
     * Empty here, so the id and debug flag are dropped; Vivo's SDK starts with them.
     */
    public static void initSdk(Context context, String id, boolean debug) {
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        callback.onExitConfirm();
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        lastRoleInfo = roleInfo;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /** Answers the registered callback with openid, username and auth token of the local user. */
    public static void login(Activity activity) {
        accountCallback.onVivoAccountLogin(LocalUser.id(activity, "vivo-open-"), LocalUser.id(activity, "vivo-"),
                LocalUser.id(activity, "vivo-token-"));
    }

    private static boolean paidOnce;
    private static int transactions;

    /** The next payment is paid. */
    public static synchronized void answerPaidOnce() {
        paidOnce = true;
    }

    /**
     * Answers at once, with no payment screen as Vivo's SDK shows.
     */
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
