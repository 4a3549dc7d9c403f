package com.branelin.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

import app.api.ConsumeApi;
import retrofit2.Call;
import app.request.RequestSender;
import app.request.Response;
import app.request.ResultStatus;
import service.ApiFactory;

/**
 * Sends a consume request for a game order and reports once to the stored callback. It is not a
 * Task, so no init check is made here.
 */
public class ConsumePurchaseTask {

    private ConsumeCallback callback;

    public interface ConsumeCallback {
        void onSuccess();

        void onFailure(BranelinSDKError error);
    }

    public void consumePurchase(final String orderId, ConsumeCallback callback) {
        // A later call replaces this field. The pending reply or retry of an earlier order then
        // reports to the newer callback.
        this.callback = callback;
        sendConsume(orderId);
    }

    /**
     * buildConsumeBody reports its own failures, so a blank body just returns. Without a callback
     * no body is built and nothing is sent.
     */
    private void sendConsume(final String orderId) {
        String requestBody = buildConsumeBody(orderId);
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        // getDelay gives a fixed 15000 ms, and the final argument is Integer.MAX_VALUE, where the
        // other tasks in this package pass 1.
        RequestSender.getInstance()
                .execute(ApiFactory.getInstance().create(ConsumeApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                        new RequestSender.RetryCallback<Response>() {
                            @Override
                            public long getDelay(int times) {
                                return 15 * 1000;
                            }

                            @Override
                            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                                if (response.isSuccessful()) {
                                    // Only a success status reaches onSuccess. Every other status
                                    // either schedules a resend or reports a failure.
                                    if (RequestSender.isSuccess(response.body().getStatus())) {
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    } else {
                                        // Status code 1022 resends the whole consume 15 * 1000 =
                                        // 15000 ms later on the main looper. The body is rebuilt
                                        // with a fresh timestamp, and the callback waits for a
                                        // later reply.
                                        if (isRetryCode(response.body().getStatus())) {
                                            LogUtil.e("SDK消耗返回1022，重试");
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendConsume(orderId);
                                                }
                                            }, 15 * 1000);
                                        } else {
                                            // For any other server status, the server's code and
                                            // message become the sub-code and sub-message.
                                            if (callback != null) {
                                                callback.onFailure(BranelinSDKError
                                                        .newBuilder(10014)
                                                        .setMessage("consumePurchasedNetworkError")
                                                        .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                                        .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                                        .setDomain("SDKErrorDomainSDKServer")
                                                        .build());
                                            }
                                        }
                                    }
                                } else {
                                    // HTTP failure: the HTTP status code is the sub-code, and the
                                    // body text or an empty string is the sub-message.
                                    if (callback != null) {
                                        callback.onFailure(BranelinSDKError
                                                .newBuilder(10013)
                                                .setMessage("consumePurchasedNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            }

                            // Errors on single attempts are only logged. The callback hears only
                            // the final onFailure.
                            @Override
                            public void onError(Call<Response> call, Throwable t, int retry) {
                                LogUtil.e("消耗商品重试失败");
                            }

                            @Override
                            public void onFailure(Call<Response> call, Throwable t) {
                                t.printStackTrace();
                                if (callback != null) {
                                    callback.onFailure(BranelinSDKError
                                            .newBuilder(10012)
                                            .setMessage("consumePurchasedNetworkError")
                                            .setCause(t)
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        }, Integer.MAX_VALUE);
    }

    /**
     * Returns null when there is no callback. timestamp is in whole seconds, for example 12345678
     * ms gives 12345. params pass through WebUtil.encryptSHA256 before serializing.
     */
    private String buildConsumeBody(String gameOrderId) {
        String requestBody = null;
        if (callback != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("game_order_id", gameOrderId);
                params.put("timestamp", System.currentTimeMillis() / 1000);
                WebUtil.encryptSHA256(params);
                requestBody = params.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    callback.onFailure(BranelinSDKError
                            .newBuilder(10032)
                            .setMessage("consumePurchasedNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // The failure goes to the callback and null is returned, so sendConsume sends
                // nothing.
                callback.onFailure(BranelinSDKError
                        .newBuilder(10032)
                        .setMessage("consumePurchasedNetworkError")
                        .setCause(e)
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return requestBody;
    }

    /**
     * A missing status never triggers a retry.
     */
    private boolean isRetryCode(ResultStatus status) {
        if (status == null) {
            return false;
        }
        return status.getCode() == 1022;
    }
}
