/*
 * Runs a WeChat login task and retries once after clearing a cached openid when the provider fails
 * with domain code 5001. doWeChatLogin stores the request and completer in instance fields, so
 * reloginAfterOpenIdReset, which takes no arguments, can reuse them. A cancel in either attempt
 * becomes a failure with code 2 "cancel", and a context that is not an Activity fails before any
 * login starts.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import account.Account;
import account.LoginManager;
import command.core.Task;
import command.core.TaskRequest;
import com.branelin.core.info.BranelinSDKError;
import session.LoginResult;
import app.ui.FlaggedTextTask;

public class WeChatLoginCommand extends ServiceLoadTask {

    /**
     * These two fields are shared between doWeChatLogin and reloginAfterOpenIdReset, and each call
     * to doWeChatLogin overwrites both.
     */
    FlaggedTextTask loginParams = null;
    Task<FlaggedTextTask, LoginResult>.Completer loginCallback = null;

    @Override
    protected boolean validate(TaskRequest request, BranelinSDKError error) {
        FlaggedTextTask params = (FlaggedTextTask) request;
        return checkLoginParams(params, error);
    }

    @Override
    protected void execute(TaskRequest request, Task.Completer completer) {
        FlaggedTextTask params = (FlaggedTextTask) request;
        doWeChatLogin(params, completer);
    }

    @Override
    public String getTaskName() {
        return "CmdLoginWeChat";
    }

    protected void doWeChatLogin(final FlaggedTextTask loginParams, final Task<FlaggedTextTask, LoginResult>.Completer loginCallback) {
        // The fields are set before the context check, so they already hold the current request
        // when the early failure path returns.
        this.loginParams = loginParams;
        this.loginCallback = loginCallback;
        // loginWithProvider takes an Activity, so a null or non-Activity context fails at once
        // with code 4 "contextError".
        if (loginParams.getContext() == null || !(loginParams.getContext() instanceof Activity)) {
            BranelinSDKError error = BranelinSDKError.newBuilder(4)
                    .setMessage("contextError")
                    .build();
            loginCallback.fail(error);
            return;
        }

        LoginManager.getInstance().loginWithProvider((Activity) loginParams.getContext(), Account.AccountType.wechat,
                loginParams.isFlagged(), loginParams.getText(), new LoginManager.LoginCallback() {
            @Override
            public void onSucceed(LoginResult result) {
                loginCallback.complete(result);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // Only domain code 5001 triggers the openid reset and retry; every other failure
                // goes straight to the completer.
                if (error.getDomainCode() == 5001) {
                    reloginAfterOpenIdReset();
                } else {
                    loginCallback.fail(error);
                }
            }

            @Override
            public void onCancel() {
                loginCallback.fail(BranelinSDKError.newBuilder(2)
                        .setMessage("cancel")
                        .build());
            }
        });
    }

    //删除缓存的OpenID,然后重新登录
    private void reloginAfterOpenIdReset() {
        // commit() writes synchronously, so the openid is removed before the second login starts.
        SharedPreferences sp = loginParams.getContext().getSharedPreferences("wechat_login", Context.MODE_PRIVATE);
        sp.edit().remove("openid").commit();
        // The second attempt has no 5001 branch, so a repeat of that error goes to fail, and the
        // login is tried at most twice.
        LoginManager.getInstance().loginWithProvider((Activity)loginParams.getContext(), Account.AccountType.wechat,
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
     * Always returns false, so validate does too unless a subclass overrides this.
     */
    protected boolean checkLoginParams(FlaggedTextTask params, BranelinSDKError error) {
        return false;
    }


}
