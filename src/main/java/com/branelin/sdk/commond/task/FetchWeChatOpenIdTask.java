package com.branelin.sdk.commond.task;

import app.api.OpenIdApi;
import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import retrofit2.Call;
import app.request.Response;
import app.request.RequestSender;
import service.ApiFactory;

import org.json.JSONObject;

/**
 * Trades the code of a WeChat sign-in for the openid on the server. Failures are reported as error
 * codes: 10059 when the body cannot be built, 10013 for an unsuccessful HTTP response, 10014 for a
 * rejected status or a reply without openid, and 10012 for a transport failure.
 */
public class FetchWeChatOpenIdTask {

    public interface OpenIdCallback {
        void onOpenId(String openId);

        void onError(BranelinSDKError error);
    }

    public void fetchOpenId(final OpenIdCallback callback, String code) {
        String requestBody;
        try {
            JSONObject body = new JSONObject();
            body.put("code", code);
            body.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(body);
            requestBody = body.toString();
        } catch (Exception e) {
            callback.onError(BranelinSDKError.newBuilder(10059)
                    .setMessage("fetchWeChatOpenIdNetworkError")
                    .setCause(e)
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(OpenIdApi.class).request(HeaderManager.getInstance()
                .getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (!response.isSuccessful()) {
                    callback.onError(BranelinSDKError.newBuilder(10013)
                            .setMessage("fetchWeChatOpenIdNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                } else if (!RequestSender.isSuccess(response.body().getStatus())) {
                    callback.onError(BranelinSDKError.newBuilder(10014)
                            .setMessage("fetchWeChatOpenIdNetworkError")
                            .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                            .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                } else {
                    String openId = null;
                    try {
                        openId = new JSONObject(response.body().getData()).optString("openid");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (StringUtil.isBlank(openId)) {
                        callback.onError(BranelinSDKError.newBuilder(10014)
                                .setMessage("fetchWeChatOpenIdParseError")
                                .setDomain("SDKErrorDomainSDKServer")
                                .build());
                    } else {
                        callback.onOpenId(openId);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                callback.onError(BranelinSDKError.newBuilder(10012)
                        .setMessage("fetchWeChatOpenIdNetworkError")
                        .setCause(t)
                        .setDomain("SDKErrorDomainSDKServer")
                        .build());
            }

            @Override
            public void onError(Call<Response> call, Throwable t, int times) {
            }

            @Override
            public long getDelay(int times) {
                return 5000;
            }
        }, 1);
    }
}
