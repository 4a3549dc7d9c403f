/*
 * Asks the server to confirm a payment identified by a payment ID and a transaction ID, and
 * reports the result to a ReceiptCallback. validate keeps the callback in a field, and
 * sendValidation builds a timestamped JSON body and sends it through RequestSender. When the
 * server answers with status code 1022, the same IDs are resent from the main looper 15 seconds
 * later, at most twice, tracked by retryCount. Every other reply or transport failure ends in
 * onSuccess or onError, with the error code showing whether the body, the transport, the HTTP
 * layer or the server status failed.
 */
package com.branelin.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.api.WechatPayApi;
import service.ApiFactory;
import retrofit2.Call;
import app.request.RequestSender;
import app.request.Response;
import app.request.ResultStatus;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

/**
 * WeChat收据验证器
 * 负责调用验证支付收据的API，验证支付订单的真实性和有效性
 * 
 */

public class WeChatReceiptValidator {
    // ========== 属性 ==========
    private ReceiptCallback callback;
    /**
     * Counts 1022 resends for this instance; nothing resets it, so a second validate call on the
     * same object starts with whatever count the first one left.
     */
    private int retryCount; // 重试次数

    // ========== 回调接口 ==========
    /**
     * 收据验证回调接口
     */
    public interface ReceiptCallback {
        /**
         * 验证成功回调
         */
        void onSuccess();

        /**
         * 验证错误回调
         * @param error 错误详情
         */
        void onError(BranelinSDKError error);
    }

    // ========== 公共方法 ==========
    /**
     * 验证支付收据
     * 通过HTTP请求调用后端API验证支付订单的有效性
     * @param callback 回调接口，用于接收验证结果
     * @param paymentId 支付ID，用于验证支付订单
     * @param transactionId 交易ID
     */
    public void validate(final ReceiptCallback callback, final String paymentId, final String transactionId) {
        // Kept in a field because buildRequestBody and the anonymous response handler both read
        // it; a null callback means no body and no request.
        this.callback = callback;
        sendValidation(paymentId, transactionId);
    }

    /**
     * 发送验证请求到服务器
     * 执行具体的HTTP请求逻辑，包括构建请求体和处理响应
     * @param paymentId 支付ID
     * @param transactionId 交易ID
     */
    private void sendValidation(final String paymentId, final String transactionId) {
        String requestBody = buildRequestBody( paymentId, transactionId);;
        // A blank body means either the callback was null or buildRequestBody has already reported
        // 10045, so nothing is sent.
        if (StringUtil.isBlank(requestBody)) return;

        RequestSender.getInstance().execute(ApiFactory.getInstance().create(WechatPayApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    // Success needs both a 2xx HTTP code and a status that RequestSender.isSuccess
                    // accepts.
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        if (callback != null) callback.onSuccess();
                    } else {
                        // code == 1022 重试
                        if (isRetryableError(response.body().getStatus())) {
                            LogUtil.e("SDK验证票据返回1022，重试");

                            // Trace on a fresh instance: 1022 at count 0 resends and sets 1, at
                            // count 1 resends and sets 2, and at count 2 reports 10014 with the
                            // whole body as message, so at most three requests in all.
                            if (retryCount >= 2) {
                                if (callback != null) callback.onError(BranelinSDKError.newBuilder(10014).setMessage("validateWeChatPayReceiptNetworkError").setDomainCode(response.body().getStatus().getCode()).setDomainMessage(response.body() == null ? "" : response.body().toString()).setDomain("SDKErrorDomainSDKServer").build());
                            } else {
                                retryCount++;
                                // Posted to the main looper with getDelay(0) from this anonymous
                                // callback, i.e. 15000 ms; the resend rebuilds the body, so its
                                // timestamp is new.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendValidation(paymentId, transactionId);
                                    }
                                }, getDelay( 0));
                            }
                        } else {
                            if (callback != null) {
                                // Non-retryable server statuses pass the server's own code and
                                // message through; a reply without a status passes the HTTP code.
                                callback.onError(BranelinSDKError.newBuilder(10014).setMessage("validateWeChatPayReceiptNetworkError").setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode()).setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg()).setDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }
                } else {
                    // Non-2xx HTTP replies report 10013 with the HTTP code and the body's text, or
                    // an empty message when there is no body.
                    if (callback != null)
                        callback.onError(BranelinSDKError.newBuilder(10013).setMessage("validateWeChatPayReceiptNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString()).setDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onError(Call<Response> call, Throwable t, int retryCount) {
                // Only logs; the callback is told nothing here, so results reach it only through
                // onResponse or onFailure.
                LogUtil.e("验证票据网络问题");
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                if (callback != null)
                    callback.onError(BranelinSDKError.newBuilder(10012).setMessage("validateWeChatPayReceiptNetworkError").setCause(t).setDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public long getDelay(int retryCount) {
                // 15000 ms for any retryCount; the 1022 resend above uses the same value.
                return 15000;
            }
        }, 2);
    }

    /**
     * 构建请求体
     * 参数包括transaction_id（交易ID）、payment_id（支付ID）和timestamp，并经WebUtil.encryptSHA256处理
     * @param transactionId 交易ID
     * @param paymentId 支付ID
     * @return JSON格式的请求体字符串
     */
    private String buildRequestBody( final String paymentId, final String transactionId) {
        String requestBody = null;
        if (callback != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("transaction_id", transactionId);
                params.put("payment_id", paymentId);
                // Whole seconds: e.g. 98765 ms divides to 98, dropping the remainder.
                params.put("timestamp", System.currentTimeMillis() / 1000);

                // Applied to params before serialising, so whatever it adds to or changes in the
                // object is sent.
                WebUtil.encryptSHA256(params);
                requestBody = params.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    callback.onError(BranelinSDKError.newBuilder(10045).setMessage("validateWeChatPayReceiptNetworkError").setCause(new Exception("requestBody is null")).setDomain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                callback.onError(BranelinSDKError.newBuilder(10045).setMessage("validateWeChatPayReceiptNetworkError").setCause(e).setDomain("SDKErrorDomainSDKClient").build());
            }
        }
        return requestBody;
    }

    // 判断错误码是否为需重试的1022
    private boolean isRetryableError(ResultStatus status) {
        // A null status is not retryable, so onResponse reports it through the non-retryable
        // branch, which falls back to the HTTP code.
        if (status == null) return false;
        return status.getCode() == 1022;
    }
}
