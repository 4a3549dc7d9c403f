// Stand-in for the Oppo game-center SDK's exit callback.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
