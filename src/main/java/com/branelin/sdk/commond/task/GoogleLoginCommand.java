/*
 * Starts a Google Play Games login through LoginManager.loginWithProvider and maps its callback
 * onto the task completer. execute casts the request to FlaggedTextTask and calls doGoogleLogin,
 * which passes the request's flag and text through unchanged. A LoginResult completes the task,
 * while provider errors and user cancels both go to fail. validate defers to checkLoginParams.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import account.Account;
import account.LoginManager;
import command.core.Task;
import command.core.TaskRequest;
import com.branelin.core.info.BranelinSDKError;
import session.LoginResult;
import app.ui.FlaggedTextTask;

/**
 * google登录
 * */

public class GoogleLoginCommand extends ServiceLoadTask {

    @Override
    public String getTaskName() {
        return "CmdLoginGoogle";
    }

    @Override
    protected boolean validate(TaskRequest request, BranelinSDKError error) {
        FlaggedTextTask params = (FlaggedTextTask) request;
        return checkLoginParams(params, error);
    }

    @Override
    protected void execute(TaskRequest request, Task.Completer completer) {
        FlaggedTextTask params = (FlaggedTextTask) request;
        doGoogleLogin(params, completer);
    }

    protected void doGoogleLogin(final FlaggedTextTask loginParams,final Task<FlaggedTextTask, LoginResult>.Completer loginCallback) {
        // The provider login needs an Activity, so a missing or non-Activity context fails
        // immediately with code 4 "contextError" before LoginManager is reached.
        if (loginParams.getContext() == null || !(loginParams.getContext() instanceof Activity)) {
            BranelinSDKError error = BranelinSDKError.newBuilder(4)
                    .setMessage("contextError")
                    .build();
            loginCallback.fail(error);
            return;
        }

        LoginManager.getInstance().loginWithProvider((Activity) loginParams.getContext(), Account.AccountType.googlePlayGame,
                loginParams.isFlagged(), loginParams.getText(), new LoginManager.LoginCallback() {
                    @Override
                    public void onSucceed(LoginResult result) {
                        loginCallback.complete(result);
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        loginCallback.fail(error);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is not a separate outcome for the completer: it becomes a failure
                        // with code 2 and message "cancel".
                        loginCallback.fail(BranelinSDKError.newBuilder(2)
                                .setMessage("cancel")
                                .build());
                    }
                });
    }

    /**
     * Always returns false here, so validate returns false unless a subclass overrides this.
     */
    protected boolean checkLoginParams(FlaggedTextTask params, BranelinSDKError error) {
        return false;
    }


}
