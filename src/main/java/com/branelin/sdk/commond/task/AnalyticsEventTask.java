/*
 * Sends one analytics event by passing the request's URL and parameters to JMData.onEvent, with no
 * other work.
 */
package com.branelin.sdk.commond.task;

import com.base.log.JMData;
import command.core.Task;
import app.ui.UrlParamsTask;

public class AnalyticsEventTask extends Task<UrlParamsTask, Object> {

    @Override
    protected void onExecute(UrlParamsTask params, Completer completer) {
        JMData.onEvent(params.getUrl(), params.getParams());
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
