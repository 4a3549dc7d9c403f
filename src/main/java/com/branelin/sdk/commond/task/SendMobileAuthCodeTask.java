/*
 * Asks the SDK server to send a verification code to a mobile number and completes with the
 * server's data string. execute builds a JSON body from the request's caption and a seconds
 * timestamp, runs it through WebUtil.encryptSHA256, and posts it with the shared headers via
 * RequestSender with a retry count of 1. A body that cannot be built gives 10059 in the client
 * domain. An HTTP failure gives 10013, a failed server status 10014, and a transport failure
 * 10012.
 */
package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

import app.api.MobileCodeApi;
import retrofit2.Call;
import app.request.RequestSender;
import app.request.Response;
import app.ui.CaptionedTask;
import service.ApiFactory;

/**
 * Sends an SMS verification code request. The phone number is read from the request's caption.
 */
public class SendMobileAuthCodeTask extends SdkInitGuardedTask<CaptionedTask, String> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean validate(CaptionedTask startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(CaptionedTask startInfo, final Completer completer) {
        String requestBody;
        try {
            JSONObject params = new JSONObject();
            // The caption is used as the mobile number as it stands, and no format check happens
            // here.
            params.put("mobile", startInfo.getCaption());
            // Seconds since the epoch, for example 12345678 ms gives 12345.
            params.put("timestamp", System.currentTimeMillis() / 1000);
            // Runs after both fields are in place and before toString, so the string that is sent
            // reflects what this call did to the object.
            WebUtil.encryptSHA256(params);
            requestBody = params.toString();
        } catch (Exception e) {
            // Unlike the network errors, a failure to build the body is tagged with the client
            // domain, and no request is sent.
            completer.fail(BranelinSDKError.newBuilder(10059)
                    .setMessage("fetchMobileAuthCodeNetworkError")
                    .setCause(e)
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // Passes 1 as the retry count, where the purchased-items fetch passes 3.
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(MobileCodeApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestSender.RetryCallback<Response>() {
                    @Override
                    public long getDelay(int times) {
                        // The same 5000 for every retry.
                        return 5000;
                    }

                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        if (!response.isSuccessful()) {
                            // The domain message here is the body's toString, or empty when there
                            // is no body, whereas the purchase fetcher sets none on this path.
                            completer.fail(BranelinSDKError.newBuilder(10013)
                                    .setMessage("fetchMobileAuthCodeNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        } else if (RequestSender.isSuccess(response.body().getStatus())) {
                            // The task's result is the raw data string from the response, which is
                            // not parsed.
                            completer.complete(response.body().getData());
                        } else {
                            // When the status object is missing, the HTTP code is used as the
                            // domain code with an empty message.
                            completer.fail(BranelinSDKError.newBuilder(10014)
                                    .setMessage("fetchMobileAuthCodeNetworkError")
                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    @Override
                    public void onError(Call<Response> call, Throwable t, int retry) {
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        // Covers failures where no HTTP response arrived, and keeps the throwable
                        // as the cause.
                        completer.fail(BranelinSDKError.newBuilder(10012)
                                .setMessage("fetchMobileAuthCodeNetworkError")
                                .setCause(t)
                                .setDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }, 1);
    }
}
