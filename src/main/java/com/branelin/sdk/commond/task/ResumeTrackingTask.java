/*
 * Resumes JMData tracking and then asks ApkUpdateChecker to check for an update using the start
 * info's context; both calls run in that order on every execution.
 */
package com.branelin.sdk.commond.task;

import com.base.log.JMData;
import com.branelin.sdk.apkupdate.ApkUpdateChecker;

import command.core.Task;
import command.core.TaskRequest;

public class ResumeTrackingTask extends Task<TaskRequest, Object> {


    @Override
    protected void onExecute(final TaskRequest startInfo, final Completer completer) {
        JMData.onResume();
        ApkUpdateChecker.checkUpdate(startInfo.getContext());
    }


    @Override
    public String getTaskName() {
        return null;
    }
}
