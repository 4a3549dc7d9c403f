package com.branelin.sdk.commond.task;

import android.app.Activity;

import account.Account;
import account.LoginManager;
import command.core.Task;
import command.core.TaskRequest;
import com.branelin.core.info.BranelinSDKError;
import session.LoginResult;
import app.ui.FlaggedTextTask;

public class OppoLoginCommand extends ServiceLoadTask {

    @Override
    public String getTaskName() {
        return "CmdLoginOppoNet";
    }



    @Override
    protected boolean validate(TaskRequest request, BranelinSDKError error) {
        FlaggedTextTask params = (FlaggedTextTask) request;
        return checkLoginParams(params, error);
    }

    @Override
    protected void execute(TaskRequest request, Task.Completer completer) {
        FlaggedTextTask params = (FlaggedTextTask) request;
        doOppoLogin(params, completer);
    }

    /**
     * Provider login for this command. Each outcome ends in one completer call, and a user cancel
     * is turned into a code 2 failure, not a completion.
     */
    protected void doOppoLogin(final FlaggedTextTask loginParams,final Task<FlaggedTextTask, LoginResult>.Completer loginCallback) {
        // A null or non-Activity context fails with code 4 and the login manager is never called.
        if (loginParams.getContext() == null || !(loginParams.getContext() instanceof Activity)) {
            BranelinSDKError error = BranelinSDKError.newBuilder(4)
                    .setMessage("contextError")
                    .build();
            loginCallback.fail(error);
            return;
        }

        LoginManager.getInstance().loginWithProvider((Activity) loginParams.getContext(), Account.AccountType.oppoNet,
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
                        loginCallback.fail(BranelinSDKError.newBuilder(2)
                                .setMessage("cancel")
                                .build());
                    }
                });
    }

    /**
     * Always returns false, so validate returns false unless a subclass overrides this.
     */
    protected boolean checkLoginParams(FlaggedTextTask params, BranelinSDKError error) {
        return false;
    }


}
