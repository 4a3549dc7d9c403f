/*
 * Framework for one-shot asynchronous operations. runTask creates a task by reflection and calls
 * start. start logs a start event and then runs the subclass's onExecute on the main thread with a
 * fresh Completer. The subclass finishes by calling complete or fail on that Completer, which
 * wraps the outcome in a TaskResult and hands it to the caller's FinishCallback on the main
 * thread.
 */
package command.core;

import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;

import config.ConfigManager;

import java.util.HashMap;

/**
 * Base for a task that starts from a request and finishes through a Completer with a TaskResult
 * holding either a message or an error.
 */
public abstract class Task<StartInfo extends TaskRequest, FinishMessage> {

    /**
     * Returning null skips the start event but still runs the task.
     */
    public abstract String getTaskName();

    public void start(final StartInfo startInfo, final FinishCallback callback) {

        // The start event is logged only for named tasks; the distributor is read using the
        // request's context.
        if(getTaskName() != null) {
            // The initializer of this anonymous HashMap calls startInfo.getContext(), so a null
            // startInfo throws here before onExecute is scheduled.
            BranelinSDKEvents.logSDKInfo("SDK_taskStart", new HashMap<String, String>() {{
                put("distributor", ConfigManager.get(ConfigManager.ConfigKey.KEY_DISTRIBUTOR, startInfo.getContext()));
                put("taskName", getTaskName());
            }}, new BranelinSDKModuleInfo("sdk", "task"));
        }

        // onExecute always runs on the main thread, whichever thread called start.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Every start gets its own Completer, so results of separate runs never share a
                // callback.
                onExecute(startInfo, new Completer(callback));
            }
        });
    }

    /**
     * Runs on the main thread; the implementation must eventually call complete or fail on the
     * Completer, or the caller's callback is never invoked.
     */
    protected abstract void onExecute(final StartInfo startInfo, Completer completer);

    // Delivers the task result once on the main thread.
    public class Completer {
        /**
         * Read and cleared only inside main-thread runnables, which run one at a time, so the
         * check, call and clear in dispatch are never interleaved.
         */
        FinishCallback<FinishMessage> finishCallback = null;

        public Completer(FinishCallback<FinishMessage> finishCallback) {
            this.finishCallback = finishCallback;
        }

        /**
         * For example, complete(x) followed by fail(e) delivers only x, because the second
         * runnable finds the callback already null.
         */
        public void complete(final FinishMessage message) {
            dispatch(new TaskResult<FinishMessage>(message));
        }

        public void fail(final BranelinSDKError error) {
            dispatch(new TaskResult<FinishMessage>(error));
        }

        private void dispatch(final TaskResult<FinishMessage> taskResult) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (finishCallback != null)
                        finishCallback.onFinish(taskResult);

                    // Clearing after the first delivery means a later complete or fail on the same
                    // Completer is dropped.
                    finishCallback = null;
                }
            });
        }
    }

    public interface FinishCallback <FinishMessage> {
        public void onFinish(TaskResult<FinishMessage> taskResult);
    }

    /**
     * The typed callback parameter is what ties the callback to the task's FinishMessage, because
     * start itself accepts a raw FinishCallback.
     */
    public static <StartInfo extends TaskRequest, FinishMessage, T extends Task<StartInfo, FinishMessage>>
                                void runTask( Class<T> taskClass, StartInfo startInfo, FinishCallback<FinishMessage> callback)
    {
        T task = null;

        try {
            // Needs an accessible no-argument constructor; on failure the error is only printed
            // and the callback is never called.
            task = taskClass.newInstance();

            // Exceptions thrown by the constructor or by start propagate to the caller; only the
            // two reflection exceptions below are caught.
            task.start(startInfo, callback);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

}
