// Stand-in for Google Play services' task: already finished when it is handed out.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Returns the result even when the task failed; Google's Task throws RuntimeExecutionException
     * then.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** The task is done: the listener is called at once. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
