package com.branelin.sdk.commond.task;

import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;

import app.ui.CodeHolder;
import app.ui.ExtrasTask;
import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

/** Runs the SDK init command first and only continues with the task if it succeeded. */
public abstract class ServiceLoadTask<StartInfo extends TaskRequest, FinishMessage> extends Task<StartInfo, FinishMessage> {
    @Override
    final protected void onExecute(final StartInfo startInfo, final Completer completer) {
        // SdkInitCmd runs first on every onExecute, even after an earlier success. The task body
        // waits for its result.
        Task.runTask(SdkInitCmd.class, new ExtrasTask(startInfo.getContext(), null), new FinishCallback<CodeHolder>() {
            public void onFinish(final TaskResult<CodeHolder> result) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The hop through a background thread ends on the main thread, so
                        // validate and execute always run on the main thread.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.hasError()) {
                                    // Only the handler sees the SdkInitCmd error. If it is not
                                    // handled, the completer gets a generic error with its own
                                    // code instead of that error.
                                    if (!validate(startInfo, result.getError())) {
                                        completer.fail(BranelinSDKError.newBuilder(10022)
                                                .setMessage("SdkinitError")
                                                .setDomain("SDKErrorDomainSDKClient")
                                                .build());
                                    }
                                    // Stop here so execute never runs after a failed SDK init.
                                    return;
                                }
                                execute(startInfo, completer);
                            }
                        });
                    }
                });
            }
        });
    }
    protected abstract boolean validate(StartInfo startInfo, BranelinSDKError error);
    protected abstract void execute(StartInfo startInfo, Completer completer);
}
