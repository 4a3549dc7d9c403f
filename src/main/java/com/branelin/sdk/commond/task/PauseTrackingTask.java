/*
 * Runs JMData.onPause and nothing else, pairing with the JMData.onResume call in
 * ResumeTrackingTask.
 */
package com.branelin.sdk.commond.task;

import com.base.log.JMData;

import command.core.Task;
import command.core.TaskRequest;

public class PauseTrackingTask extends Task<TaskRequest, Object> {


    @Override
    protected void onExecute(final TaskRequest startInfo, final Completer completer) {
        JMData.onPause();
    }


    @Override
    public String getTaskName() {
        return null;
    }
}
