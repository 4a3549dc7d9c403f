// Stand-in for the Oppo game-center SDK: init keeps the app secret.
package com.nearme.game.sdk;

import android.content.Context;

public class GameCenterSDK {

    private static String appSecret;

    public static void init(String secret, Context context) {
        appSecret = secret;
    }
}
