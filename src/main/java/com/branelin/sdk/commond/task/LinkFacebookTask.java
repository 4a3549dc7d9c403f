/*
 * Runs the bind through LoginManager.bindAdditionAccount with the facebook type and turns its
 * three callbacks into one Completer outcome. A bind failure is passed through unchanged, and a
 * cancel becomes code 2 with message cancel. A missing or non-Activity context fails at once with
 * code 4 and contextError, before any bind starts.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import account.Account;
import account.LoginManager;
import command.core.TaskRequest;
import com.branelin.core.info.BranelinSDKError;
import session.AccountStore;
import session.LoginResult;

/**
 * Binds a Facebook account to the current login. On success it completes with the login result
 * read from AccountStore.
 */
public class LinkFacebookTask extends ServiceLoadTask<TaskRequest, LoginResult> {

    /**
     * Both fields hold the last request and completer given to execute. Each call overwrites them,
     * even when the context check then fails.
     */
    TaskRequest request = null;
    Completer callback = null;

    @Override
    protected void execute(TaskRequest params, final Completer completer) {
        this.request = params;
        this.callback = completer;
        if (params.getContext() == null || !(params.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextError")
                    .build());
            return;
        }
        final Activity activity = (Activity) params.getContext();
        LoginManager.getInstance()
                .bindAdditionAccount(activity, Account.AccountType.facebook, new LoginManager.BindCallback() {
                    @Override
                    public void onSucceed() {
                        completer.complete(AccountStore.get(activity).getCurrentAccount());
                    }

                    @Override
                    public void onFail(BranelinSDKError errorCode) {
                        completer.fail(errorCode);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling is reported as a failure with code 2, not as a completion.
                        completer.fail(BranelinSDKError.newBuilder(2).setMessage("cancel")
                                .build());
                    }
                });
    }

    @Override
    public String getTaskName() {
        return "CmdLinkFacebook";
    }

    @Override
    protected boolean validate(TaskRequest params, BranelinSDKError error) {
        return false;
    }
}
