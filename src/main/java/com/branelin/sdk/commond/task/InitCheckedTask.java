/*
 * Gates a task on completed app init. onExecute either runs the subclass's execute or reports the
 * init error, and it is final so subclasses cannot bypass the check.
 */
package com.branelin.sdk.commond.task;

import com.branelin.core.info.BranelinSDKError;

import command.core.Task;
import command.core.TaskRequest;

/** 对于一些需要检查初始化的任务，可以集成这个代码 */
public abstract class InitCheckedTask<StartInfo extends TaskRequest, FinishMessage>
        extends Task<StartInfo, FinishMessage>
{
    @Override
    final protected void onExecute(final StartInfo startInfo, final Completer completer) {
        // Same gate as InitRequiredTask, but on Task. The flag is set only after AppInitTask
        // finishes all of its steps.
        if (!AppInitTask.isInitialized()) {
            final BranelinSDKError initError = BranelinSDKError.newBuilder(10009)
                    .setMessage("AppinitError_HadNotCall")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build();
            // validate gets the built error first. Returning true means the subclass dealt with it
            // and the completer is not failed here; returning false fails it with 10009.
            if (!validate(startInfo, initError)) {
                completer.fail(initError);
            }
            return;
        }
        execute(startInfo, completer);
    }

    protected abstract boolean validate(StartInfo startInfo, BranelinSDKError error);
    protected abstract void execute(StartInfo startInfo, Completer completer);
}
