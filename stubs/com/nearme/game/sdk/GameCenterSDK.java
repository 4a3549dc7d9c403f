// Stand-in for the Oppo game-center SDK: init keeps the app secret; a payment answers unpaid
// (1004) unless a test called answerPaidOnce(), then success with a made transaction id.
package com.nearme.game.sdk;

import android.content.Context;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

public class GameCenterSDK {

    private static String appSecret;

    public static void init(String secret, Context context) {
        appSecret = secret;
    }

    private static final GameCenterSDK instance = new GameCenterSDK();
    private static boolean paidOnce;
    private static int transactions;

    public static GameCenterSDK getInstance() {
        return instance;
    }

    /** The next payment is paid. */
    public static synchronized void answerPaidOnce() {
        paidOnce = true;
    }

    public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        String transactionId = null;
        synchronized (GameCenterSDK.class) {
            if (paidOnce) {
                paidOnce = false;
                transactionId = "oppo-" + (++transactions) + "-" + payInfo.getOrder();
            }
        }
        if (transactionId == null) {
            callback.onFailure("unpaid", 1004);
        } else {
            callback.onSuccess(transactionId);
        }
    }
}
