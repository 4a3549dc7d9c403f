/*
 * Binds an email account to the current sign-in for the command framework. execute casts the
 * request to ShareContent and hands it to doLink. doLink rejects a context that is not an
 * Activity, configures EmailLogin, and starts LoginManager's bind for the email account type. Each
 * bind callback maps to one Completer call: success completes with the account read from
 * AccountStore, and failure or cancel fails the task.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import account.Account;
import account.LoginManager;
import command.core.TaskRequest;
import com.branelin.core.info.BranelinSDKError;
import email.EmailLogin;
import app.ui.ShareContent;
import session.AccountStore;

/**
 * 关联邮箱账号的命令
 */

public class LinkEmailTask extends SdkInitGuardedTask {

    /**
     * The request is cast to ShareContent, so a request of any other type throws
     * ClassCastException here.
     */
    @Override
    protected boolean validate(TaskRequest params, BranelinSDKError error) {
        return validate((ShareContent) params, error);
    }

    protected boolean validate(ShareContent shareContent, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(TaskRequest params, final Completer completer) {

        // The same cast as in validate, so the request must be a ShareContent here as well.
        doLink((ShareContent) params, completer);
    }

    @Override
    public String getTaskName() {
        return null;
    }


    /**
     * Binds an email account. The context must be an Activity; otherwise the task fails with code
     * 4 and nothing is configured. The url, icon and title are handed to EmailLogin before
     * the bind starts.
     */
    protected void doLink(ShareContent params, final Completer completer) {
        if (params.getContext() == null || !(params.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextError")
                    .build());
            return;
        }
        // The first flag is passed as true whatever the title is, whereas the login task derives
        // it from whether a title is present.
        EmailLogin.configure(true, params.getUrl(), params.getIconUrl(), params.getTitle());
        // This cast cannot fail, because the check above returns early for any context that is not
        // an Activity.
        final Activity activity = (Activity) params.getContext();
        LoginManager.getInstance()
                .bindAdditionAccount(activity, Account.AccountType.email, new LoginManager.BindCallback() {
                    @Override
                    public void onSucceed() {
                        // The bind callback carries no result, so the login result is read from
                        // AccountStore after success.
                        completer.complete(AccountStore.get(activity).getCurrentAccount());
                    }

                    @Override
                    public void onFail(BranelinSDKError errorCode) {
                        // The bind's own error is passed on unchanged, keeping its code and
                        // message.
                        completer.fail(errorCode);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is reported as failure code 2 with the message "cancel".
                        completer.fail(BranelinSDKError.newBuilder(2).setMessage("cancel")
                                .build());
                    }
                });
    }
}
