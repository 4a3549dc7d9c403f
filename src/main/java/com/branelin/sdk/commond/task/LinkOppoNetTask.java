/*
 * Links an OPPO account by calling LoginManager.bindAdditionAccount with the oppoNet type and
 * reporting exactly one Completer outcome per bind callback. A null or non-Activity context ends
 * the task with code 4 before the bind. A failure is forwarded unchanged, and a cancel becomes
 * code 2.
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
 * 关联OPPO帐号的命令
 */
public class LinkOppoNetTask extends ServiceLoadTask<TaskRequest, LoginResult> {

    /**
     * Binds an OPPO account. On success the result is read from AccountStore, because the bind
     * callback carries none.
     */
    @Override
    protected void execute(TaskRequest request, final Completer completer) {
        if (request.getContext() == null || !(request.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextError")
                    .build());
            return;
        }
        // The cast cannot fail, since the check above returned for a null or non-Activity context.
        final Activity activity = (Activity) request.getContext();

        LoginManager.getInstance()
                .bindAdditionAccount(activity, Account.AccountType.oppoNet, new LoginManager
                        .BindCallback() {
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
                        // Cancelling the bind is reported as a failure with code 2, not as a
                        // completion.
                        completer.fail(BranelinSDKError.newBuilder(2).setMessage("cancel")
                                .build());
                    }
                });
    }

    @Override
    protected boolean validate(TaskRequest taskRequest, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        return "CmdLinkOppoNet";
    }
}
