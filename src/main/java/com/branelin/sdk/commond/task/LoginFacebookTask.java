/*
 * Logs in with a Facebook account. The request is cast to FlaggedTextTask and checked for an
 * Activity context, then its flag and text go to LoginManager.loginAdditionAccount with the
 * facebook type. The LoginResult from that callback completes the task, a failure is passed
 * through, and a cancel becomes code 2.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import account.Account;
import account.LoginManager;
import command.core.TaskRequest;
import com.branelin.core.info.BranelinSDKError;
import app.ui.FlaggedTextTask;
import session.LoginResult;

public class LoginFacebookTask extends ServiceLoadTask {

    /**
     * doLogin sets both fields at its start, before the context check, so they reflect the most
     * recent request even when it fails early.
     */
    FlaggedTextTask loginParams = null;
    Completer callback = null;

    @Override
    protected boolean validate(TaskRequest params, BranelinSDKError error) {
        // This delegates to the FlaggedTextTask overload, and a request of another type throws
        // ClassCastException here.
        return validate((FlaggedTextTask) params, error);
    }

    protected boolean validate(FlaggedTextTask params, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(TaskRequest params, final Completer completer) {
        doLogin((FlaggedTextTask) params, completer);
    }

    @Override
    public String getTaskName() {
        return "CmdLoginFacebook";
    }

    protected void doLogin(final FlaggedTextTask params, final Completer completer) {
        this.loginParams = params;
        this.callback = completer;
        // A null or non-Activity context fails with code 4, and no login is started.
        if (params.getContext() == null || !(params.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextError")
                    .build());
            return;
        }
        Activity activity = (Activity) params.getContext();
        LoginManager.getInstance()
                .loginAdditionAccount(activity, Account.AccountType.facebook, params.isFlagged(), params.getText(), new
                        LoginManager.LoginCallback() {
                            @Override
                            public void onSucceed(LoginResult loginResult) {
                                completer.complete(loginResult);
                            }

                            @Override
                            public void onFail(BranelinSDKError errorCode) {
                                completer.fail(errorCode);
                            }

                            @Override
                            public void onCancel() {
                                completer.fail(BranelinSDKError.newBuilder(2).setMessage
                                        ("cancel")
                                        .build());
                            }
                        });

    }
}
