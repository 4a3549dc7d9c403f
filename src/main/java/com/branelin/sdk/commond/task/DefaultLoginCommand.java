/*
 * Runs a phone-code login as a task and turns its outcome into task completion. execute casts the
 * request to CaptionedTask and passes it to doLogin. doLogin checks the context, then hands the
 * request's caption, title and text to LoginManager.loginWithPhoneCode. Success completes with the
 * LoginResult, while a provider error or a user cancel both end in fail. validate leaves the
 * decision to checkLoginParams.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import account.LoginManager;
import command.core.Task;
import command.core.TaskRequest;
import com.branelin.core.info.BranelinSDKError;
import session.LoginResult;
import app.ui.CaptionedTask;

public class DefaultLoginCommand extends ServiceLoadTask {



    @Override
    protected boolean validate(TaskRequest request, BranelinSDKError error) {
        CaptionedTask params = (CaptionedTask) request;//去父类得到传递的参数
        return checkLoginParams(params, error);
    }

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void execute(TaskRequest request, Task.Completer completer) {
        // The cast expects the same CaptionedTask type that validate received; any other request
        // type throws ClassCastException here.
        CaptionedTask params = (CaptionedTask) request;
        doLogin(params, completer);
    }

    protected void doLogin(final CaptionedTask loginParams, final Task<CaptionedTask, LoginResult>.Completer loginCallback) {
        // loginWithPhoneCode takes an Activity, so a null context or a plain Context fails at once
        // with code 4 and "contextError", and LoginManager is never called.
        if (loginParams.getContext() == null || !(loginParams.getContext() instanceof Activity)) {
            BranelinSDKError error = BranelinSDKError.newBuilder(4)
                    .setMessage("contextError")
                    .build();
            loginCallback.fail(error);
            return;
        }
        LoginManager.getInstance().loginWithPhoneCode((Activity) loginParams.getContext(),
                loginParams.getCaption(), loginParams.getTitle(), loginParams.getText(), new LoginManager.LoginCallback() {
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
                        // A cancel is reported through fail with code 2 and message "cancel", so
                        // callers can tell it from other failures only by that code.
                        loginCallback.fail(BranelinSDKError.newBuilder(2)
                                .setMessage("cancel")
                                .build());
                    }
                });
    }

    /**
     * Always returns false, so validate does too unless a subclass overrides this.
     */
    protected boolean checkLoginParams(CaptionedTask params, BranelinSDKError error) {
        return false;
    }

}
