/*
 * Exposes three invite-code operations: create a code, fetch the invitee list and upload a code
 * that was entered. Each method builds a request, starts a task class through Task.runTask and
 * relays the finished result to the caller's callback. On success the callback receives
 * result.getMessage(), and on failure it receives result.getError(). With a null callback the
 * result is dropped. A single instance is created on the first getInstance call and reused after
 * that.
 */
package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.sdk.commond.task.CreateInviteCodeTask;
import com.branelin.sdk.commond.task.FetchInviteeListTask;
import com.branelin.sdk.commond.task.InviteCodeUploadTask;

import app.ui.TextTask;

import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

import java.util.List;

public class BranelinSDKInviteCodeManager implements IPublic{

    /**
     * The one shared instance; null until getInstance first runs.
     */
    private static BranelinSDKInviteCodeManager manager;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private BranelinSDKInviteCodeManager() {}

    public static BranelinSDKInviteCodeManager getInstance() {
        if (manager == null) {
            manager = new BranelinSDKInviteCodeManager();
        }
        return manager;
    }

    public void createInviteCode(final BranelinSDKCreateInviteCodeCallback callback) {

        // Creating a code needs no input, so a plain TaskRequest with a null context is the whole
        // request.
        TaskRequest request = new TaskRequest(null);
        Task.runTask(CreateInviteCodeTask.class,
                request,
                new Task.FinishCallback<String>() {
                    @Override
                    public void onFinish(TaskResult<String> result) {
                        if (callback != null) {
                            if (result.isSuccess()) {
                                callback.onSuccess(result.getMessage());
                            } else {
                                callback.onFail(result.getError());
                            }
                        }
                    }
                });

    }

    public void fetchInviteeList(final BranelinSDKFetchInviteeListCallback callback) {

        TaskRequest request = new TaskRequest(null);
        Task.runTask(FetchInviteeListTask.class,
                request,
                new Task.FinishCallback<List<String>>() {
                    @Override
                    public void onFinish(TaskResult<List<String>> result) {
                        if (callback != null) {
                            if (result.isSuccess()) {
                                callback.onSuccess(result.getMessage());
                            } else {
                                callback.onFail(result.getError());
                            }
                        }
                    }
                });

    }

    public void uploadInviteCode(String inviteCode, final BranelinSDKUploadInviteCodeCallback callback) {

        // TextTask carries the invite code as the request, again with a null context.
        TextTask task = new TextTask(null,inviteCode);
        Task.runTask(InviteCodeUploadTask.class,
                task,
                new Task.FinishCallback<String>() {
                    @Override
                    public void onFinish(TaskResult<String> result) {
                        if (callback != null) {
                            if (result.isSuccess()) {
                                callback.onSuccess(result.getMessage());
                            } else {
                                callback.onFail(result.getError());
                            }
                        }
                    }
                });

    }

}
