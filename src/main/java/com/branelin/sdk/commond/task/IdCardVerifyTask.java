/*
 * Verifies an identity card number and real name against the server as an SDK task.
 * SdkInitGuardedTask first runs SDK init, then execute casts the request to IdCardInfo and hands
 * it to verifyIdCard. verifyIdCard builds a timestamped JSON body with buildIdCardRequest and
 * sends it through RequestSender. The Task completer then gets either the server status message or
 * a BranelinSDKError whose code shows where it stopped: 10062 building the body, 10012 transport
 * failure, 10013 non-2xx HTTP reply, 10014 server status not success.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import app.api.IdCardApi;
import service.ApiFactory;
import retrofit2.Call;
import app.request.RequestSender;
import app.request.Response;
import app.ui.IdCardInfo;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;

import command.core.Task;
import command.core.TaskRequest;

import org.json.JSONObject;

/**
 * 身份证验证
 */
public class IdCardVerifyTask extends SdkInitGuardedTask {
    @Override
    protected void execute(TaskRequest request, Task.Completer completer) {
        verifyIdCard((IdCardInfo) request, completer);
    }

    @Override
    protected boolean validate(TaskRequest request, BranelinSDKError error) {
        // Delegates the init-failure decision to shouldHandleInitError; with its default of false,
        // a failed SDK init ends the task with the base class's 10022 error.
        return shouldHandleInitError( (IdCardInfo) request, error);
    }

    @Override
    public String getTaskName() {
        return null;
    }

    /***
     * SDK初始化失败时调用，返回false时任务以初始化错误结束
     * @param idCardInfo 身份证信息
     * @param error 初始化错误
     */
    protected boolean shouldHandleInitError(IdCardInfo idCardInfo, BranelinSDKError error) {
        // A subclass that returns true takes over completing the task, because the base class then
        // neither fails it nor calls execute.
        return false;
    }

    /**
     * 身份证验证
     * @param idCardInfo
     * @param completer
     */
    protected void verifyIdCard(IdCardInfo idCardInfo, final Task<IdCardInfo, String>.Completer completer) {
        String requestBody = buildIdCardRequest(idCardInfo.getIdCardNum(), idCardInfo.getRealName(), completer);
        // A blank body means buildIdCardRequest has already failed the completer, or there is no
        // completer at all, so no request is sent.
        if (StringUtil.isBlank(requestBody)) return;
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(IdCardApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response bodyResp = response.body();
                    if (RequestSender.isSuccess(bodyResp.getStatus())) {
                        // Success completes with the server status message, not with the
                        // IdCardInfo that was sent.
                        if (completer != null) completer.complete(bodyResp.getStatus().getMsg());
                    } else {
                        // Server rejections carry the server status code and message; when the
                        // status is absent, the HTTP code and an empty message are used instead.
                        if (completer != null) completer.fail(BranelinSDKError.newBuilder(10014).setMessage("verifyIdCardNetworkError").setDomainCode(bodyResp.getStatus() == null ? response.code() : bodyResp.getStatus().getCode()).setDomainMessage(bodyResp.getStatus() == null ? "" : bodyResp.getStatus().getMsg()).setDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    if (completer != null) completer.fail(BranelinSDKError.newBuilder(10013).setMessage("verifyIdCardNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString()).setDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onError(Call<Response> call, Throwable t, int retryCount) {
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                if (completer != null) completer.fail(BranelinSDKError.newBuilder(10012).setMessage("verifyIdCardNetworkError").setCause(t).setDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public long getDelay(int retryCount) {
                // Returns 5000 for every retryCount.
                return 5000;
            }
        }, 1);
    }

    /**
     * 构建请求体 包含身份证信息
     * @param idCardNum
     * @param realName
     * @param completer
     * @return JSON格式的请求体字符串
     */
    private String buildIdCardRequest(String idCardNum, String realName, final Task<IdCardInfo, String>.Completer completer) {
        String requestBody = null;
        if (completer != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("id_card_num", idCardNum);
                params.put("real_name", realName);
                // Seconds rather than milliseconds: integer division drops the remainder, e.g.
                // 1234567 ms becomes 1234.
                params.put("timestamp", System.currentTimeMillis() / 1000);

                // Called on params before it is serialised, so anything it writes into the object
                // becomes part of the body.
                WebUtil.encryptSHA256(params);
                requestBody = params.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    completer.fail(BranelinSDKError.newBuilder(10062).setMessage("verifyIdCardNetworkError").setCause(new Exception("requestBody is null")).setDomain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                completer.fail(BranelinSDKError.newBuilder(10062).setMessage("verifyIdCardNetworkError").setCause(e).setDomain("SDKErrorDomainSDKClient").build());
            }
        }
        return requestBody;
    }
}
