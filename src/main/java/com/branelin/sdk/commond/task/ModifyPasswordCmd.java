/*
 * Sends a password-change request for an email account and reports the outcome through the task's
 * completer. execute hands the request to submitPasswordReset, which takes three strings from the
 * ShareContent and passes them to sendPasswordReset. That method first has buildPasswordResetBody
 * assemble the JSON body, and stops if the body comes back blank. Otherwise it posts the body
 * through RequestSender to PasswordResetApi, along with the shared HeaderManager headers. The
 * anonymous RetryCallback then either completes the task with the server's data string or fails it
 * with a BranelinSDKError.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import app.api.PasswordResetApi;
import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.base.util.encrypt.MD5Util;
import com.branelin.core.info.BranelinSDKError;
import command.core.Task;
import retrofit2.Call;
import app.ui.ShareContent;
import app.request.Response;
import app.request.RequestSender;
import service.ApiFactory;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordCmd extends SdkInitGuardedTask<ShareContent, String> {

    @Override
    protected boolean validate(ShareContent request, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void execute(ShareContent request, Task<ShareContent, String>.Completer completer) {
        submitPasswordReset(request, completer);
    }

    protected void submitPasswordReset(ShareContent request, Task<ShareContent, String>.Completer completer) {
        sendPasswordReset(request.getUrl(), request.getTitle(),
                request.getIconUrl(), completer);
    }

    /**
     * 修改密码
     *
     * @param email              邮箱
     * @param newPassword        新密码
     * @param verificationCode   验证码
     * @param completer          回调
     */
    private void sendPasswordReset(String email, String newPassword,
                                   String verificationCode, final Task<ShareContent, String>.Completer completer) {
        String requestBody = buildPasswordResetBody(email, newPassword, verificationCode, completer);
        // The body is null or empty only when there is no completer or when building failed. In
        // the failure case buildPasswordResetBody has already called completer.fail, so returning
        // here avoids a second report and sends no request.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        // PasswordResetApi.request gets the current shared headers and the JSON string as its
        // body. The final argument 1 goes to RequestSender with the callback; the subscription
        // query and SDK init pass 3 in the same place.
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(PasswordResetApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestSender.RetryCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, final retrofit2.Response<Response> response) {
                        // Three codes separate where a failure happened. 10013 means the HTTP call
                        // itself was not successful, 10014 means HTTP succeeded but
                        // RequestSender.isSuccess rejects the body's status, and 10012 (in
                        // onFailure) means no response arrived at all. Every path checks completer
                        // for null before using it.
                        if (response.isSuccessful()) {
                            if (RequestSender.isSuccess(response.body().getStatus())) {
                                if (null != completer)
                                    completer.complete(response.body().getData());
                            } else {
                                // The domain code prefers the server's status code and falls back
                                // to the HTTP code only when the body has no status object. For
                                // example, HTTP 200 with a status code of 2001 reports 2001, while
                                // a missing status reports 200 with an empty message.
                                if (null != completer)
                                    completer.fail(BranelinSDKError.newBuilder(10014)
                                            .setMessage("modifyPasswordWithEmailNetworkError")
                                            .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                            .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                            }
                        } else {
                            // Here the body's toString becomes the domain message, or an empty
                            // string when there is no body.
                            if (null != completer)
                                completer.fail(BranelinSDKError.newBuilder(10013)
                                        .setMessage("modifyPasswordWithEmailNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                        }
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        // There is no HTTP response to read a code from, so the Throwable is
                        // attached as the error's cause instead of a domain code.
                        t.printStackTrace();
                        if (null != completer)
                            completer.fail(BranelinSDKError.newBuilder(10012)
                                    .setMessage("modifyPasswordWithEmailNetworkError")
                                    .setCause(t)
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                    }

                    // Left empty, so nothing reaches the completer from this hook; only onResponse
                    // and onFailure ever call it.
                    @Override
                    public void onError(Call<Response> call, Throwable t, int remain) {
                    }

                    @Override
                    public long getDelay(int remain) {
                        // Returns a fixed 5000 ms, so every value of remain gives the same delay.
                        return 5 * 1000;
                    }
                },
                1);
    }

    /**
     * 组装修改密码请求提交的JSON
     *
     * @param email              邮箱
     * @param newPassword        新密码
     * @param verificationCode   验证码
     * @param completer          回调
     */

    private String buildPasswordResetBody(String email, String newPassword,
                                          String verificationCode, final Task<ShareContent, String>.Completer completer) {
        // Stays null when completer is null, so no body is built when there is no way to report
        // the result.
        String requestBody = null;
        if (null != completer) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", email);
                jsonObject.put("new_password", MD5Util.getMD5String("$" + email + "$" + newPassword));

                jsonObject.put("code", verificationCode);
                // Whole seconds since the epoch; integer division truncates, so 1234567 ms becomes
                // 1234.
                jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                // Called after all fields are set and before toString, so any change it makes to
                // jsonObject is part of the body that is sent.
                WebUtil.encryptSHA256(jsonObject);
                requestBody = jsonObject.toString();
                // This check and the catch below both report code 10059 in the client domain.
                // After a failure here the empty string is still returned, and the blank check in
                // sendPasswordReset stops the request.
                if (TextUtils.isEmpty(requestBody)) {
                    completer.fail(BranelinSDKError.newBuilder(10059)
                            .setMessage("modifyPasswordWithEmailNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // An exception from any put or from encryptSHA256 leaves requestBody null, and
                // null is what gets returned.
                completer.fail(BranelinSDKError.newBuilder(10059)
                        .setMessage("modifyPasswordWithEmailNetworkError")
                        .setCause(e)
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }
}
