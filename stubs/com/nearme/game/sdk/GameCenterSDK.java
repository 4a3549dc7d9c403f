// Stand-in for the Oppo game-center SDK: init keeps the app secret; exit confirms at once; role reports succeed and are kept.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;

public class GameCenterSDK {

    private static final GameCenterSDK instance = new GameCenterSDK();
    private static String appSecret;

    /** The last role report, for tests. */
    public static ReportUserGameInfoParam lastReport;

    public static void init(String secret, Context context) {
        appSecret = secret;
    }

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
}
