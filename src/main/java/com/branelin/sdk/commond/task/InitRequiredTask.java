package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;

import command.core.SingleTask;
import command.core.TaskRequest;

/** Runs the task only after app init has completed; otherwise reports an init error. */
public abstract class InitRequiredTask<StartInfo extends TaskRequest, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
    @Override
    final protected void onExecute(final StartInfo startInfo, final Completer completer) {
        // Checked on every onExecute. AppInitTask sets this flag only after every step of a
        // successful init, so a task started during init is rejected.
        if(!AppInitTask.isInitialized()) {
            final BranelinSDKError initError = BranelinSDKError.newBuilder(10009)
                    .setMessage("AppinitError_HadNotCall")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build();
            // A true return means the subclass owns completion. False fails the task with the init
            // error.
            if(!validate(startInfo, initError)) {
                completer.fail(initError);
            }
            // Return so that execute never runs before init has completed.
            return;
        }
        execute(startInfo, completer);
    }
    protected abstract boolean validate(StartInfo startInfo, BranelinSDKError error);
    protected abstract void execute(StartInfo startInfo, Completer completer);
}
