/*
 * Base request type that every Task is parameterized with; Task.start reads its context to look up
 * the distributor.
 */
package command.core;

import android.content.Context;

/**
 * Start data of a task: the context it runs in, which may be null.
 */
public class TaskRequest {

    Context context;

    public TaskRequest(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
