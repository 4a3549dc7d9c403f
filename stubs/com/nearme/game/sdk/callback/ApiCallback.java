// Stand-in for the Oppo game-center SDK's ApiCallback: the answer of a game-center call.
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String message, int code);
}
