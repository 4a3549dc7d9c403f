/*
 * Task over a ConfigChangeTask start info whose onExecute has an empty body, so running it
 * performs no work.
 */
package com.branelin.sdk.commond.task;

import app.ui.ConfigChangeTask;
import command.core.Task;

public class EmptyTask extends Task<ConfigChangeTask, Object> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onExecute(final ConfigChangeTask startInfo, final Completer completer) {
    }
}
