/*
 * Requests an email verification code for the address held in a ShareContent and completes with
 * the server's data string. execute goes through sendEmailCode, which reads the address from
 * getUrl, to requestEmailCode. That method first has buildEmailBody turn the address and a
 * timestamp into a JSON body, and sends only when a body came back. The response callback then
 * sorts each outcome into a success or a BranelinSDKError code.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

import app.api.EmailCodeApi;
import retrofit2.Call;
import app.request.RequestSender;
import app.request.Response;
import app.ui.ShareContent;
import service.ApiFactory;

public class EmailAuthCodeTask extends SdkInitGuardedTask<ShareContent, String> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean validate(ShareContent startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(ShareContent startInfo, Completer completer) {
        sendEmailCode(startInfo, completer);
    }

    protected void sendEmailCode(final ShareContent startInfo, final Completer completer) {
        // The address is taken from getUrl of the ShareContent; no other field is read.
        requestEmailCode(startInfo.getUrl(), completer);
    }

    private void requestEmailCode(String email, final Completer completer) {
        String requestBody = buildEmailBody(email, completer);
        // When this returns early, buildEmailBody has already reported any build failure to the
        // completer, so nothing more is sent or reported.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(EmailCodeApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestSender.RetryCallback<Response>() {
                    @Override
                    public long getDelay(int times) {
                        // A fixed 5000 whatever the attempt number in times.
                        return 5000;
                    }

                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        if (response.isSuccessful()) {
                            // A 2xx reply with a success status completes with the raw data
                            // string, unparsed, so the caller gets it exactly as the server sent
                            // it.
                            if (RequestSender.isSuccess(response.body().getStatus())) {
                                if (completer != null) {
                                    completer.complete(response.body().getData());
                                }
                            } else {
                                // 10014 marks a server-side rejection. The body's status code and
                                // message are copied when present; otherwise the HTTP code and an
                                // empty message are used.
                                if (completer != null) {
                                    completer.fail(BranelinSDKError
                                            .newBuilder(10014)
                                            .setMessage("fetchEmailAuthCodeNetworkError")
                                            .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                            .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        } else {
                            // 10013 marks a non-2xx HTTP reply, with the HTTP code as the domain
                            // code.
                            if (completer != null) {
                                completer.fail(BranelinSDKError
                                        .newBuilder(10013)
                                        .setMessage("fetchEmailAuthCodeNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onError(Call<Response> call, Throwable t, int retry) {
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        t.printStackTrace();
                        // 10012 keeps the throwable given here as the error cause.
                        if (completer != null) {
                            completer.fail(BranelinSDKError
                                    .newBuilder(10012)
                                    .setMessage("fetchEmailAuthCodeNetworkError")
                                    .setCause(t)
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                }, 1);
    }

    private String buildEmailBody(String email, Completer completer) {
        String requestBody = null;
        // With a null completer nothing is built and null is returned, since no failure could be
        // reported anyway.
        if (completer != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("email", email);
                // The timestamp is in whole seconds: 1234567 ms since the epoch becomes 1234.
                params.put("timestamp", System.currentTimeMillis() / 1000);
                // Runs on params before it is serialized, so the body is whatever params holds
                // after this call.
                WebUtil.encryptSHA256(params);
                requestBody = params.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    completer.fail(BranelinSDKError
                            .newBuilder(10059)
                            .setMessage("fetchEmailAuthCodeNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // Any exception while building fails with client-side code 10059. requestBody
                // keeps whatever it held, which is null if the throw came before toString
                // finished.
                completer.fail(BranelinSDKError
                        .newBuilder(10059)
                        .setMessage("fetchEmailAuthCodeNetworkError")
                        .setCause(e)
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }
}
