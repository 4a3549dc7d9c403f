/*
 * Holds a task outcome, either a finish message or an SDK error; success means only that no error
 * is set, so a null message still counts as success.
 */
package command.core;

import com.branelin.core.info.BranelinSDKError;

public class TaskResult<FinishMessage> {
    FinishMessage message = null;
    BranelinSDKError error = null;


    public TaskResult(BranelinSDKError error) {
        this.error = error;
    }

    public TaskResult(FinishMessage message) {
        this.message = message;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isSuccess() {
        return !hasError();
    }

    public FinishMessage getMessage() {
        return message;
    }

    public BranelinSDKError getError() {
        return error;
    }
}
