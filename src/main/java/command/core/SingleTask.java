/*
 * Runs tasks one class at a time through static state shared by all instances. start either marks
 * the class as running and hands off to Task.start with a wrapping callback, or queues the request
 * in pendingTasks. When a running task finishes, the wrapper removes its class from runningTasks
 * and posts the class to a handler thread. That thread takes the oldest pending request of that
 * class and runs it through Task.runTask. A queued request with a delay is failed with a timeout
 * error if it is still waiting by then; the runningTasks lock guards both lists.
 */
package command.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branelin.core.info.BranelinSDKError;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// Runs at most one task of a class at a time; further requests wait in a queue until it finishes.
public abstract class SingleTask<StartInfo extends TaskRequest, FinishMessage> extends Task<StartInfo, FinishMessage> {
    /**
     * Task classes now running; a class appears at most once because start adds it only when it is
     * absent. Its monitor also guards pendingTasks.
     */
    static List<Class<? extends SingleTask>> runningTasks = new ArrayList<Class<? extends SingleTask>>();
    /**
     * Requests waiting for their class to be freed, in arrival order; different classes are mixed
     * and searched one by one.
     */
    static LinkedList<PendingTask> pendingTasks = new LinkedList<PendingTask>();
    /**
     * Created lazily by dispatchPending and volatile, so threads outside the lock read the
     * published values.
     */
    static volatile Handler handler = null;
    static volatile HandlerThread handlerThread = null;

    /**
     * Timeout for a queued request; zero or less means a queued request waits without limit.
     */
    long delayMillis = 0;

    /**
     * Key under which one-at-a-time running is tracked; overriding it lets several classes share
     * one slot, while getClass still decides which class runs the request.
     */
    protected Class<? extends SingleTask> getTaskClass() {
        return getClass();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void start(StartInfo initData, FinishCallback callback) {
        SingleTaskCallback singleTaskCallback = null;
        PendingTask pendingTask = null;

        synchronized (runningTasks) {
            // Check and add happen under one lock, so two concurrent starts of the same class
            // cannot both run.
            if (runningTasks.contains(getTaskClass())) {
                // Keeps both the slot key and the concrete class, so the request can later be run
                // again by class through runTask.
                pendingTask = new PendingTask(getTaskClass(), getClass(), initData, callback);

                pendingTasks.add(pendingTask);
            } else {
                // The wrapper frees the slot and posts the next queued request when this task
                // finishes.
                singleTaskCallback = new SingleTaskCallback(getTaskClass(), callback);

                runningTasks.add(getTaskClass());
            }
        }

        if(singleTaskCallback != null) {
            // Started outside the lock, so other threads can queue or finish tasks while this one
            // starts.
            super.start(initData, singleTaskCallback);
        } else if(pendingTask != null && delayMillis > 0){

            // Fails the queued request if it is still waiting after the delay.
            final PendingTask scheduled = pendingTask;
            // One thread per delayed request sleeps for delayMillis; an interrupt only ends the
            // sleep early, and the check still runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    PendingTask timeoutTask = null;

                    synchronized (runningTasks) {
                        for (PendingTask t : pendingTasks) {
                            // Identity match: if the handler has already taken and run this
                            // request, it is gone from the queue and nothing is failed.
                            if (t == scheduled) {
                                timeoutTask = scheduled;

                                break;
                            }
                        }

                        if (timeoutTask != null) {
                            pendingTasks.remove(timeoutTask);
                        }
                    }

                    if(timeoutTask != null) {
                        // The timeout goes to the original caller's callback, since the queued
                        // task itself was never started.
                        Completer completer = new Completer(timeoutTask.getCallback());

                        BranelinSDKError error = BranelinSDKError.newBuilder(3)
                                .setMessage("SingleTaskTimeOut")
                                .setDomain("SDKErrorDomainSDKClient")
                                .build();

                        completer.fail(error);
                    }
                }
            }).start();
        }
    }

    // Starts the next queued request of the given task class on the worker thread.
    private static void dispatchPending(Class<? extends SingleTask> taskClass)
    {
        if(handlerThread == null || !handlerThread.isAlive()) {
            synchronized (runningTasks) {
                // Checked again under the lock so only one thread creates the handler thread; a
                // dead thread is replaced. The thread is published only after its handler, so a
                // caller that sees it alive outside the lock also sees the handler.
                if(handlerThread == null || !handlerThread.isAlive()) {
                    HandlerThread thread = new HandlerThread("SingleTaskThread");
                    thread.start();

                    handler = new Handler(thread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // Only message code 0 is handled; its obj is the task class whose slot
                            // was just freed.
                            if(msg.what == 0) {
                                PendingTask nextTask = null;
                                synchronized (runningTasks) {
                                    for (PendingTask t : pendingTasks) {
                                        // Takes the first, and so oldest, queued request of that
                                        // class; at most one starts per finished task.
                                        if (t.getTaskClass() == msg.obj) {
                                            nextTask = t;

                                            break;
                                        }
                                    }

                                    if (nextTask != null)
                                        pendingTasks.remove(nextTask);
                                }

                                if(nextTask != null)
                                    Task.runTask(nextTask.getCallerClass(), nextTask.getStartInfo(), nextTask.getCallback());
                            }
                        }
                    };
                    handlerThread = thread;
                }
            }
        }

        // A null class only makes sure the handler thread exists and posts nothing.
        if(taskClass != null) {
            handler.sendMessage(handler.obtainMessage(0, taskClass));
        }
    }

    /**
     * Returns this so runDelayed can chain start.
     */
    protected SingleTask setDelay(long millis) {
        delayMillis = millis;

        return this;
    }

    static class SingleTaskCallback implements FinishCallback {
        FinishCallback callback = null;
        Class<? extends SingleTask> taskClass = null;

        public SingleTaskCallback(Class<? extends SingleTask> taskClass, FinishCallback callback) {
            this.callback = callback;
            this.taskClass = taskClass;
        }

        @Override
        public void onFinish(TaskResult taskResult) {
            // The slot is freed before the next request is posted, so by the time it runs its
            // class is no longer marked running.
            synchronized (runningTasks) {
                runningTasks.remove(taskClass);
            }

            SingleTask.dispatchPending(taskClass);

            // The caller hears the result only after the next request is posted, so the queue
            // moves on even if this callback throws.
            if(callback != null)
                callback.onFinish(taskResult);
        }
    }

    private static class PendingTask {
        Class<? extends SingleTask> taskClass = null;
        Class<? extends SingleTask> callerClass = null;
        TaskRequest startInfo;
        FinishCallback callback;

        public PendingTask(Class<? extends SingleTask> taskClass, Class<? extends SingleTask> callerClass, TaskRequest startInfo, FinishCallback callback) {
            this.taskClass = taskClass;
            this.callerClass = callerClass;
            this.startInfo = startInfo;
            this.callback = callback;
        }

        public Class<? extends SingleTask> getCallerClass() {
            return callerClass;
        }

        public TaskRequest getStartInfo() {
            return startInfo;
        }

        public FinishCallback getCallback() {
            return callback;
        }

        public Class<? extends SingleTask> getTaskClass() {
            return taskClass;
        }
    }

    public static <StartInfo extends TaskRequest, FinishMessage, T extends SingleTask<StartInfo, FinishMessage>>
                            void runDelayed(Class<T> taskClass, StartInfo startInfo, long delayMillis, FinishCallback<FinishMessage> callback)
    {
        try {
            // Needs an accessible no-argument constructor; if reflection fails the exception is
            // printed and no task starts.
            T task = taskClass.newInstance();

            task.setDelay(delayMillis)
                    .start(startInfo, callback);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
