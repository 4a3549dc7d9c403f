/*
 * Signs in with an email account for the command framework. execute casts the request to
 * ShareContent and hands it to doLogin. doLogin rejects a non-Activity context, configures
 * EmailLogin, and calls LoginManager's login for the email account type, passing the request's
 * text along. Success completes the task with the LoginResult from the callback. Failure passes on
 * the login's error, and cancellation becomes error code 2. Whether a title is present decides the
 * flag given to both EmailLogin and the login call.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import account.Account;
import account.LoginManager;
import command.core.TaskRequest;
import com.branelin.core.info.BranelinSDKError;
import email.EmailLogin;
import app.ui.ShareContent;
import session.LoginResult;

/**
 * 邮箱账号登录的命令
 */

public class LoginEmailTask extends ServiceLoadTask {

    /**
     * The request is cast to ShareContent, so a request of any other type throws
     * ClassCastException.
     */
    @Override
    protected boolean validate(TaskRequest params, BranelinSDKError error) {
        return validate((ShareContent) params, error);
    }

    protected boolean validate(ShareContent params, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(TaskRequest params, final Completer completer) {
        doLogin((ShareContent) params, completer);
    }

    @Override
    public String getTaskName() {
        return null;
    }

    /**
     * Logs in with an email account. The context must be an Activity, or the task fails with code
     * 4.
     */
    protected void doLogin(ShareContent params, final Completer completer) {
        if (params.getContext() == null || !(params.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextError")
                    .build());
            return;
        }
        // A non-null title sets the flag both here and in the login call. For example, a null
        // title gives false to both.
        EmailLogin.configure(params.getTitle() != null, params.getUrl(), params.getIconUrl(), params.getTitle());
        // This cast cannot fail, because the guard above returns for any context that is not an
        // Activity.
        final Activity activity = (Activity) params.getContext();
        // The request's text goes to the login call as an extra argument, which the bind task does
        // not pass.
        LoginManager.getInstance()
                .loginAdditionAccount(activity, Account.AccountType.email, params.getTitle() != null, params.getText(), new
                        LoginManager.LoginCallback() {
                            @Override
                            public void onSucceed(LoginResult loginResult) {
                                // This completes with the result the login callback delivers,
                                // unlike the bind tasks, which read it from AccountStore.
                                completer.complete(loginResult);
                            }

                            @Override
                            public void onFail(BranelinSDKError errorCode) {
                                // The login's own error is passed on unchanged, keeping its code
                                // and message.
                                completer.fail(errorCode);
                            }

                            @Override
                            public void onCancel() {
                                // Cancel is reported as failure code 2 with the message "cancel".
                                completer.fail(BranelinSDKError.newBuilder(2).setMessage
                                        ("cancel")
                                        .build());
                            }

                        });
    }
}
