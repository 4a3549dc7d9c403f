/*
 * Sends a heartbeat to the server and reports the outcome through HeartBeatCallback when a
 * callback is given. reportHeartBeat first builds a JSON body from the accumulated period and the
 * current time. If building fails or the body is empty, the call ends with error 10064 in the
 * client domain. Otherwise the body goes to HeartBeatApi through RequestSender with the shared
 * headers. The anonymous RetryCallback maps each outcome to the callback: total_time on success,
 * or code 10012, 10013 or 10014 in the server domain.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import app.api.HeartBeatApi;
import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import retrofit2.Call;
import app.request.Response;
import app.request.RequestSender;
import service.ApiFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatTask {

    public interface HeartBeatCallback {
        /**
         * 该次启动本次心跳验证成功
         */
        void onHeartBeatSuccess(long totalTime);

        /**
         * 本次心跳验证失败
         */
        void onHeartBeatError(BranelinSDKError error);
    }

    /**
     * With a null callback the body is still built and sent, and no outcome is reported. Any
     * failure to build the body is reported to a callback, and nothing is sent.
     */
    public void reportHeartBeat(long period, final HeartBeatCallback callback) {
        String requestBody;
        try {
            requestBody = this.buildHeartBeatBody(period);
            // An empty body counts as a build failure, so no request goes out without data.
            if (TextUtils.isEmpty(requestBody)) {
                BranelinSDKError errorCode = BranelinSDKError.newBuilder(10064)
                        .setMessage("heartBeatNetworkError")
                        .setCause(new Exception("requestBody is null"))
                        .setDomain("SDKErrorDomainSDKClient")
                        .build();
                if (callback != null) callback.onHeartBeatError(errorCode);
                return;
            }
        } catch (Exception e) {
            BranelinSDKError errorCode = BranelinSDKError.newBuilder(10064)
                    .setMessage("heartBeatNetworkError")
                    .setCause(e)
                    .setDomain("SDKErrorDomainSDKClient")
                    .build();
            if (callback != null) callback.onHeartBeatError(errorCode);
            return;
        }
        // RequestSender handles retries. Every retry waits the fixed delay returned by
        // getDelay.
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(HeartBeatApi.class).request(HeaderManager.getInstance()
                .getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Three cases are split here. An HTTP 2xx whose status passes
                // RequestSender.isSuccess succeeds. A 2xx with a failing status gives 10014. Any
                // other HTTP reply gives 10013.
                if (response.isSuccessful()) {
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        // Parsing runs only when a callback exists, since the parsed value has
                        // nowhere else to go.
                        if (callback != null) {
                            try {
                                // optLong yields 0 when total_time is missing, so only data that
                                // cannot be parsed as a JSON object ends in 10014 with
                                // heartBeatParamsParseError.
                                long totalTime = new JSONObject(response.body().getData()).optLong("total_time");
                                callback.onHeartBeatSuccess(totalTime);
                            } catch (Exception e) {
                                BranelinSDKError errorCode = BranelinSDKError.newBuilder(10014).setMessage("heartBeatParamsParseError")
                                        .setCause(e)
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build();
                                callback.onHeartBeatError(errorCode);
                            }
                        }
                    } else {
                        if (callback != null) {
                            // When the body has no status object, the HTTP code is used as domain
                            // code and the domain message is empty. For example, a 200 reply with
                            // a null status gives domain code 200.
                            BranelinSDKError errorCode = BranelinSDKError.newBuilder(10014)
                                    .setMessage("heartBeatNetworkError")
                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build();
                            callback.onHeartBeatError(errorCode);
                        }
                    }
                } else {
                    if (callback != null) {
                        // The HTTP status code becomes the domain code, and the body's text, if
                        // any, becomes the domain message.
                        BranelinSDKError errorCode = BranelinSDKError.newBuilder(10013)
                                .setMessage("heartBeatNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setDomain("SDKErrorDomainSDKServer")
                                .build();
                        callback.onHeartBeatError(errorCode);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // A call that produced no response at all is reported as 10012, with the throwable
                // as cause.
                t.printStackTrace();
                if (callback != null) {
                    BranelinSDKError errorCode = BranelinSDKError.newBuilder(10012)
                            .setMessage("heartBeatNetworkError")
                            .setCause(t)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build();
                    callback.onHeartBeatError(errorCode);
                }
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

    private String buildHeartBeatBody(long period) throws JSONException {
        JSONObject body = new JSONObject();
        // accumulate carries the caller's period unchanged, while timestamp is whole seconds:
        // 12,345 ms becomes 12.
        body.put("accumulate", period);
        body.put("timestamp", System.currentTimeMillis() / 1000);
        // The object is handed to WebUtil.encryptSHA256 before serialising, so anything it adds to
        // the object is part of the sent string.
        WebUtil.encryptSHA256(body);
        return body.toString();
    }
}
