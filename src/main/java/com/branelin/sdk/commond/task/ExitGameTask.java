/*
 * Hands the game exit to the distributor's SDK and completes when that SDK reports the exit. The
 * context must be an Activity. The distributor config value then picks GameCenterSDK or
 * VivoUnionSDK, whose callback either completes with a NameHolder message or, on a cancel, fails.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.branelin.core.info.BranelinSDKError;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import app.ui.NameHolder;
import command.core.Task;
import command.core.TaskRequest;
import config.ConfigManager;
import config.ConfigManager.ConfigKey;

public class ExitGameTask extends Task<TaskRequest, NameHolder> {
    @Override
    protected void onExecute(final TaskRequest startInfo, final Completer completer) {

        // A null context, or any context that is not an Activity (an application context, for
        // example), fails with code 4 before the config is read.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextError").build());
            return;
        }

        String distributor = ConfigManager.get(ConfigKey.KEY_DISTRIBUTOR, startInfo.getContext());
        // Only the two distributor values below have an exit flow. Any other value fails with
        // code 4.
        if ("OPPO".equals(distributor)) {
            Log.e("LManager", "OPPO exit game");
            GameCenterSDK.getInstance().onExit((Activity) startInfo.getContext(), new GameExitCallback() {
                // GameExitCallback has only this exit method, so this branch has no failure
                // result.
                @Override
                public void exitGame() {
                    completer.complete(new NameHolder("Oppo game exit finish"));
                }
            });
        } else if ("VIVO".equals(distributor)) {
            VivoUnionSDK.exit((Activity) startInfo.getContext(), new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                    // Cancelling is reported as failure 10048, so callers see a declined exit as
                    // an error result.
                    completer.fail(BranelinSDKError
                            .newBuilder(10048)
                            .setMessage("User cancels vivo game exit")
                            .build());
                }

                @Override
                public void onExitConfirm() {
                    completer.complete(new NameHolder("Vivo game exit finish"));
                }
            });
        } else {
            // A missing distributor setting shows up in the message, for example
            // distributorNotSupported:null.
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("distributorNotSupported:" + distributor).build());
        }
    }

    @Override
    public String getTaskName() {
        return "CmdExitGame";
    }
}
