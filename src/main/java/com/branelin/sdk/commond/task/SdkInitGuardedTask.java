/*
 * Makes every subclass task wait for SDK initialisation before doing its own work. onExecute runs
 * SdkInitCmd with the request's context, and when that finishes it passes through
 * ThreadUtil.runInBackground and then ThreadUtil.runOnMainThread before deciding. An init error
 * goes to validate, which either lets the task fail with 10022 or takes responsibility for
 * completing it. A clean init calls execute with the same request and completer, so subclasses
 * supply only validate and execute.
 */
package com.branelin.sdk.commond.task;

import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;

import app.ui.CodeHolder;
import app.ui.ExtrasTask;

import command.core.SingleTask;
import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

/**
 * 继承自SingleTask的任务基类
 * 先执行SDK初始化任务，初始化成功后再执行具体业务逻辑
 */
public abstract class SdkInitGuardedTask<StartInfo extends TaskRequest, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
    // ========== 抽象回调方法 ==========
    /**
     * SDK初始化失败时调用
     * 返回false时任务以初始化错误结束
     * @param startInfo 任务启动信息
     * @param error 初始化错误
     */
    protected abstract boolean validate(StartInfo startInfo, BranelinSDKError error);

    /**
     * SDK初始化成功后执行的业务逻辑
     */
    protected abstract void execute(StartInfo startInfo, final Task<StartInfo, FinishMessage>.Completer completer);


    // ========== 回调控制逻辑 ==========
    /**
     * 核心执行方法，final禁止子类重写
     * 负责启动init成功回调的流程
     * @param startInfo 任务启动信息
     * @param completer 任务完成回调器
     */
    @Override
    final protected void onExecute(final StartInfo startInfo, final Task<StartInfo, FinishMessage>.Completer completer) {
        // ExtrasTask receives the request's context and null; the init result is only checked for
        // an error, and its CodeHolder payload is never read.
        Task.runTask(SdkInitCmd.class, new ExtrasTask(startInfo.getContext(), null), new Task.FinishCallback<CodeHolder>() {
            @Override
            public void onFinish(final TaskResult<CodeHolder> result) {
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // On an init error, validate decides the outcome: false
                                // fails the task with 10022, while true leaves completing the task
                                // to the subclass.
                                if (result.hasError()) {
                                    // init fail了 就要抛错误了
                                    if (!validate(startInfo, result.getError())) {
                                          // The init error itself is not attached, so callers see
                                          // only code 10022 with the message SdkinitError.
                                          completer.fail(BranelinSDKError.newBuilder(10022).setMessage("SdkinitError").setDomain("SDKErrorDomainSDKClient").build());
                                    }
                                } else {
                                    // 没有init任务错误，初始化后需要的业务逻辑
                                    execute(startInfo, completer);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
