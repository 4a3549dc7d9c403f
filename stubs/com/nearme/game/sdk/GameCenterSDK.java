// Stand-in for the Oppo game-center SDK: init takes the app secret; exit confirms at once; role reports succeed and
// are kept; login signs in the local user at once; a payment answers unpaid (1004) unless a test called
// answerPaidOnce(), then success with a made transaction id.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import localuser.LocalUser;
import com.nearme.game.sdk.common.model.biz.PayInfo;

public class GameCenterSDK {

    private static final GameCenterSDK instance = new GameCenterSDK();

    /** The last role report, for tests. */
    public static ReportUserGameInfoParam lastReport;

    private Context loginContext;

    public static void init(String secret, Context context) {
    }

    private static boolean paidOnce;
    private static int transactions;

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }

    public void doReportUserGameInfoData(ReportUserGameInfoParam param, ApiCallback callback) {
        lastReport = param;
        callback.onSuccess("success");
    }

    public void doLogin(Context context, ApiCallback callback) {
        loginContext = context;
        callback.onSuccess("");
    }

    /** {"token","ssoid"} of the user signed in by doLogin. */
    public void doGetTokenAndSsoid(ApiCallback callback) {
        if (loginContext == null) {
            callback.onFailure("not logged in", -1);
            return;
        }
        try {
            callback.onSuccess(new JSONObject().put("token", LocalUser.id(loginContext, "oppo-token/"))
                    .put("ssoid", LocalUser.id(loginContext, "ssoid-")).toString());
        } catch (JSONException e) {
            callback.onFailure(e.getMessage(), -1);
        }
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
