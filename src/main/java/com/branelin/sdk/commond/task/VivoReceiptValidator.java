/*
 * Asks the server to confirm a payment identified by a payment ID and an order number, and reports
 * the outcome through a ReceiptCallback. validate stores the callback in a field that the request
 * path reads, then sendValidation builds a timestamped JSON body and posts it through
 * RequestSender. A server status code of 1022 triggers up to two resends on the main looper, each
 * 15 seconds later, counted in retryCount. Other outcomes end in onSuccess or in onError, with
 * 10045 for body errors, 10012 for transport failure, 10013 for non-2xx HTTP and 10014 for server
 * rejection.
 */
package com.branelin.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.api.VivoPayResultApi;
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
 * Vivo收据验证器
 * 负责调用验证支付收据的API，验证支付订单的真实性和有效性
 * 
 */

public class VivoReceiptValidator {
    // ========== 属性 ==========
    private ReceiptCallback callback;
    /**
     * Counts 1022 resends; it is never reset, so it keeps counting across validate calls on the
     * same instance, and once it reaches 2 the next 1022 becomes an error.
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
     * @param orderNumber 订单号
     */
    public void validate(final ReceiptCallback callback, final String paymentId, final String orderNumber) {
        // The callback is stored before sending because buildRequestBody and the response handler
        // read the field; with a null callback no body is built and no request is sent.
        this.callback = callback;
        sendValidation(paymentId, orderNumber);
    }

    /**
     * 发送验证请求到服务器
     * 执行具体的HTTP请求逻辑，包括构建请求体和处理响应
     * @param paymentId 支付ID
     * @param orderNumber 订单号
     */
    private void sendValidation(final String paymentId, final String orderNumber) {
        String requestBody = buildRequestBody( paymentId, orderNumber);;
        // A blank body means buildRequestBody has already reported 10045, or there is no callback,
        // so the request is skipped.
        if (StringUtil.isBlank(requestBody)) return;

        RequestSender.getInstance().execute(ApiFactory.getInstance().create(VivoPayResultApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        if (callback != null) callback.onSuccess();
                    } else {
                        // Only status code 1022 is resent; a missing status counts as not
                        // retryable.
                        if (isRetryableError(response.body().getStatus())) {
                            LogUtil.e("SDK验证票据返回1022，重试");

                            if (retryCount >= 2) {
                                // Unlike the non-retryable branch below, this carries the whole
                                // body rather than the server status message.
                                if (callback != null) callback.onError(BranelinSDKError.newBuilder(10014).setMessage("validateVivoPayReceiptNetworkError").setDomainCode(response.body().getStatus().getCode()).setDomainMessage(response.body() == null ? "" : response.body().toString()).setDomain("SDKErrorDomainSDKServer").build());
                            } else {
                                // Trace on a fresh instance: the first 1022 takes retryCount from
                                // 0 to 1 and resends, the second takes it from 1 to 2 and resends,
                                // and the third hits the limit and reports 10014, so at most three
                                // requests come from one validate call.
                                retryCount++;
                                // The resend is posted to the main looper after getDelay(0), the
                                // anonymous callback's own method, which gives 15000 ms; each
                                // resend builds a new body with a fresh timestamp.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendValidation(paymentId, orderNumber);
                                    }
                                }, getDelay( 0));
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(BranelinSDKError.newBuilder(10014).setMessage("validateVivoPayReceiptNetworkError").setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode()).setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg()).setDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }
                } else {
                    if (callback != null)
                        callback.onError(BranelinSDKError.newBuilder(10013).setMessage("validateVivoPayReceiptNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString()).setDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onError(Call<Response> call, Throwable t, int retryCount) {
                // Only logs; the callback learns nothing here, so outcomes reach it through
                // onResponse or onFailure.
                LogUtil.e("验证票据网络问题");
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                if (callback != null)
                    callback.onError(BranelinSDKError.newBuilder(10012).setMessage("validateVivoPayReceiptNetworkError").setCause(t).setDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public long getDelay(int retryCount) {
                // A constant 15000 ms for any retryCount; the 1022 resend above uses this same
                // value.
                return 15000;
            }
        }, 2);
    }

    /**
     * 构建请求体
     * 参数包括order_number、payment_id和timestamp，并经WebUtil.encryptSHA256处理
     * @param paymentId 支付ID
     * @param orderNumber 订单号
     * @return JSON格式的请求体字符串
     */
    private String buildRequestBody( final String paymentId, final String orderNumber) {
        String requestBody = null;
        if (callback != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("order_number", orderNumber);
                params.put("payment_id", paymentId);
                // Seconds rather than milliseconds: integer division truncates, e.g. 98765 ms
                // gives 98.
                params.put("timestamp", System.currentTimeMillis() / 1000);

                // Runs on params before serialising, so any field it adds or changes ends up in
                // the body.
                WebUtil.encryptSHA256(params);
                requestBody = params.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    callback.onError(BranelinSDKError.newBuilder(10045).setMessage("validateVivoPayReceiptNetworkError").setCause(new Exception("requestBody is null")).setDomain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                callback.onError(BranelinSDKError.newBuilder(10045).setMessage("validateVivoPayReceiptNetworkError").setCause(e).setDomain("SDKErrorDomainSDKClient").build());
            }
        }
        return requestBody;
    }

    // 判断错误码是否为需重试的1022
    private boolean isRetryableError(ResultStatus status) {
        // A null status is not retryable, so onResponse falls through to the branch that
        // substitutes the HTTP code.
        if (status == null) return false;
        return status.getCode() == 1022;
    }
}
