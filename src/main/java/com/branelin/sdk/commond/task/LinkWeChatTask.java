/*
 * Binds a WeChat account to the current login, with one extra attempt when the first fails with
 * domain code 5001. execute stores the request and completer in fields, checks for an Activity
 * context, and starts the bind. retryWithoutOpenid reuses those fields to clear the stored openid
 * and bind again. Success completes with the current account from AccountStore, and a cancel
 * becomes code 2.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import account.Account;
import account.LoginManager;
import command.core.TaskRequest;
import com.branelin.core.info.BranelinSDKError;
import session.AccountStore;
import session.LoginResult;

public class LinkWeChatTask extends ServiceLoadTask<TaskRequest, LoginResult> {

    /**
     * These fields let retryWithoutOpenid reach the request's context and the completer after
     * execute has returned.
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
                .bindAdditionAccount(activity, Account.AccountType.wechat, new LoginManager.BindCallback() {
                    @Override
                    public void onSucceed() {
                        completer.complete(AccountStore.get(activity).getCurrentAccount());
                    }

                    @Override
                    public void onFail(BranelinSDKError errorCode) {
                        int code = errorCode.getDomainCode();
                        // 微信登录失败才会尝试无 openid 登录
                        if (code == 5001) {
                            retryWithoutOpenid();
                            return;
                        }
                        completer.fail(errorCode);
                    }

                    @Override
                    public void onCancel() {
                        completer.fail(BranelinSDKError.newBuilder(2).setMessage("cancel")
                                .build());
                    }
                });
    }

    private void retryWithoutOpenid() {
        // commit finishes the write before returning, so the openid is removed before the second
        // bind begins.
        request.getContext().getSharedPreferences("wechat_login", Context.MODE_PRIVATE).edit()
                .remove("openid")
                .commit();
        // The cast holds because this method is reached only from execute's callback, after the
        // Activity check passed. Failures here are not retried again, so at most two bind attempts
        // run per execute.
        LoginManager.getInstance()
                .bindAdditionAccount((Activity) request.getContext(), Account.AccountType.wechat, new LoginManager
                        .BindCallback() {
                    @Override
                    public void onSucceed() {
                        callback.complete(AccountStore.get(request.getContext()).getCurrentAccount());

                    }

                    @Override
                    public void onFail(BranelinSDKError errorCode) {
                        callback.fail(errorCode);
                    }

                    @Override
                    public void onCancel() {
                        callback.fail(BranelinSDKError.newBuilder(2).setMessage("cancel")
                                .build());
                    }
                });
    }

    @Override
    public String getTaskName() {
        return "CmdLinkWeChat";
    }

    @Override
    protected boolean validate(TaskRequest params, BranelinSDKError error) {
        return false;
    }
}
