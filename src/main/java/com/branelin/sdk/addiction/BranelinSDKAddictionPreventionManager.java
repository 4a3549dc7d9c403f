/*
 * Exposes the anti-addiction features through one lazily created instance. That instance owns a
 * single OnlineTimeLooper, which openPrevention starts, closePrevention stops and
 * getTotalOnlineTime reads. It also runs three server tasks through Task.runTask. Each task's
 * FinishCallback turns the TaskResult into one call on the caller's callback: onSuccess with the
 * payload, or onFail with the task's error. Nothing is called when the caller passes a null
 * callback. The ID card lookup result is parsed into an ID card info object, and a parse failure
 * reaches the caller as an error rather than as an exception.
 */
package com.branelin.sdk.addiction;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.OnlineTimeLooper;
import com.branelin.sdk.commond.task.IdCardInfoTask;
import com.branelin.sdk.commond.task.FetchPaidAmountTask;
import com.branelin.sdk.commond.task.IdCardVerifyTask;

import app.ui.JsonParser;
import app.ui.IdCardInfo;

import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

public class BranelinSDKAddictionPreventionManager implements IPublic {
    /**
     * Created on the first getInstance call and reused after that; nothing here clears it, so
     * every caller shares one looper.
     */
    private static BranelinSDKAddictionPreventionManager manager;
    private OnlineTimeLooper looper;

    private BranelinSDKAddictionPreventionManager() {
        // Built once per instance with the value 60, so start, stop and the total all act on the
        // same looper.
        looper = new OnlineTimeLooper(60);
    }

    public static BranelinSDKAddictionPreventionManager getInstance() {
        if (manager == null) {
            manager = new BranelinSDKAddictionPreventionManager();
        }
        return manager;
    }

    public void openPrevention() {
        looper.start();
    }

    public void closePrevention() {
        looper.stop();
    }

    public long getTotalOnlineTime() {
        return looper.getTotalOnlineTime();
    }

    /**
     * 验证身份证
     */
    public void verifyIdCard(String realName, String pid, final BranelinSDKVerifyIdCardCallback callback) {
        // The IdCardInfo constructor takes null first, then the id number, then the real name,
        // which is not the order of this method's parameters.
        Task.runTask(IdCardVerifyTask.class, new IdCardInfo(null, pid, realName), new Task.FinishCallback<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (callback != null) {
                    if (taskResult.isSuccess()) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(taskResult.getError());
                    }
                }
            }
        });
    }

    /**
     * 同步服务端用户的身份证信息
     */
    public void fetchIdCardInfo(final BranelinSDKFetchIdCardInfoCallback callback) {
        Task.runTask(IdCardInfoTask.class, new TaskRequest(null), new Task.FinishCallback<JsonParser>() {
            @Override
            public void onFinish(TaskResult<JsonParser> taskResult) {
                if (callback != null) {
                    if (taskResult.isSuccess()) {
                        try {
                            // Parsing happens inside the callback, so a malformed payload or a
                            // missing birthday key is caught here and reported as error 10063 with
                            // the message Inner Error.
                            callback.onSuccess(new BranelinSDKIdCardInfo(taskResult.getMessage().parseJson()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFail(BranelinSDKError.newBuilder(10063).setMessage("Inner Error").build());
                        }
                    } else {
                        callback.onFail(taskResult.getError());
                    }
                }
            }
        });
    }

    /**
     * 获取付费金额
     */
    public void fetchPaidAmount(final BranelinSDKFetchPaidAmountCallback callback) {
        Task.runTask(FetchPaidAmountTask.class, new TaskRequest(null), new Task.FinishCallback<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (callback != null) {
                    if (taskResult.isSuccess()) {
                        // The amount is passed on as the raw message string, with no parsing or
                        // numeric conversion.
                        callback.onSuccess(taskResult.getMessage());
                    } else {
                        callback.onFail(taskResult.getError());
                    }
                }
            }
        });
    }
}
