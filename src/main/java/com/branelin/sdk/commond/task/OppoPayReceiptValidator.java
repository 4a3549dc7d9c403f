/*
 * Sends a payment id and transaction id to the SDK server for receipt validation through
 * WechatPayApi, then reports the outcome to a ValidationListener. validateReceipt stores the
 * listener before requestValidation runs, because buildRequestBody and every callback read that
 * field. requestValidation builds a signed JSON body and sends it through RequestSender. A success
 * status calls onSuccess, and status 1022 schedules another requestValidation on the main thread
 * after 15 s. Other outcomes become BranelinSDKError codes: 10045 for client-side body errors, and
 * 10014, 10013 or 10012 for server and transport errors.
 */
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

import app.api.WechatPayApi;
import app.request.RequestSender;
import app.request.Response;
import app.request.ResultStatus;
import service.ApiFactory;
import retrofit2.Call;

public class OppoPayReceiptValidator {
    /**
     * Replaced on each validateReceipt call. With a null listener, buildRequestBody returns null
     * and no request goes out.
     */
    private ValidationListener listener;
    /**
     * Counts 1022 retries for the instance. validateReceipt does not reset it, so the limit covers
     * every run on this object.
     */
    private int retryCount;

    public void validateReceipt(ValidationListener listener, String paymentId, String transactionId) {
        this.listener = listener;
        requestValidation(paymentId, transactionId);
    }

    private void requestValidation(final String paymentId, final String transactionId) {
        // Rebuilt for each attempt, so a delayed retry sends a new timestamp with the same ids.
        String requestBody = buildRequestBody(paymentId, transactionId);
        // buildRequestBody already reported any failure to the listener. A blank body stops the
        // attempt without calling the listener again.
        if (StringUtil.isBlank(requestBody)) return;
        // The request goes through the WechatPayApi interface, with a final argument 2 and a fixed
        // 15 s getDelay passed to RequestSender.
        WechatPayApi api = ApiFactory.getInstance().create(WechatPayApi.class);
        RequestSender.getInstance().execute(api.request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {
            @Override
            public void onError(Call<Response> request, Throwable error, int remainingRetries) {
                // Only logs. The listener learns of transport failure through onFailure alone.
                LogUtil.e("验证票据网络问题");
            }

            @Override
            public void onResponse(Call<Response> request, retrofit2.Response<Response> response) {
                // A non-2xx HTTP reply skips the status checks and is reported as 10013 with the
                // HTTP code.
                if (response.isSuccessful()) {
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        // 1022 is the only retried status. A null status or any other code fails
                        // immediately.
                        if (isRetryableResult(response.body().getStatus())) {
                            LogUtil.e("SDK验证票据返回1022，重试");
                            // With retryCount 0, 1, 2, a repeated 1022 gives at most three
                            // requests 15 s apart. The error then carries the status code 1022.
                            if (retryCount >= 2) {
                                if (listener != null) {
                                    BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                            .setMessage("validateOppoPayReceiptNetworkError")
                                            .setDomainCode(response.body().getStatus().getCode())
                                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build();
                                    listener.onFailure(error);

                                }
                            } else {
                                retryCount++;
                                // The Runnable runs on the main thread 15 s later and rebuilds the
                                // request from the same ids. The listener hears nothing until a
                                // final outcome.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestValidation(paymentId, transactionId);
                                    }
                                }, 15 * 1000);

                            }

                        } else {
                            // Without a status in the body, the HTTP code becomes the domain code
                            // and the domain message is empty.
                            if (listener != null) {
                                BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                        .setMessage("validateOppoPayReceiptNetworkError")
                                        .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                        .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build();
                                listener.onFailure(error);
                            }
                        }
                    }

                } else {
                    if (listener != null) {
                        BranelinSDKError error = BranelinSDKError.newBuilder(10013)
                                .setMessage("validateOppoPayReceiptNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setDomain("SDKErrorDomainSDKServer")
                                .build();
                        listener.onFailure(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> request, Throwable error) {
                // The Throwable becomes the cause of a 10012 error, with no domain code.
                error.printStackTrace();
                if (listener != null) {
                    BranelinSDKError sdkError = BranelinSDKError.newBuilder(10012)
                            .setMessage("validateOppoPayReceiptNetworkError")
                            .setCause(error)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build();
                    listener.onFailure(sdkError);
                }

            }

            @Override
            public long getDelay(int remainingRetries) {
                // A fixed 15 000 ms, the same spacing as the 1022 retry.
                return 15 * 1000;
            }
        }, 2);

    }

    private String buildRequestBody(String paymentId, String transactionId) {
        // Stays null without a listener, or when a put or WebUtil.encryptSHA256 throws before the
        // assignment.
        String requestBody = null;
        if (listener != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("transaction_id", transactionId);
                object.put("payment_id", paymentId);
                // Whole seconds: 12345678 ms gives 12345.
                object.put("timestamp", System.currentTimeMillis() / 1000);
                // Works on the object before serialization, so whatever it adds or changes there
                // is part of the body.
                WebUtil.encryptSHA256(object);
                requestBody = object.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    BranelinSDKError errors = BranelinSDKError.newBuilder(10045)
                            .setMessage("validateOppoPayReceiptNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build();
                    listener.onFailure(errors);

                }

            } catch (Exception e) {
                BranelinSDKError errors = BranelinSDKError.newBuilder(10045)
                        .setMessage("validateOppoPayReceiptNetworkError")
                        .setCause(e)
                        .setDomain("SDKErrorDomainSDKClient")
                        .build();
                listener.onFailure(errors);
            }
        }
        return requestBody;
    }

    // status code 1022 triggers a delayed retry
    private boolean isRetryableResult(ResultStatus status) {
        // A null status is not retryable and goes to the generic 10014 branch.
        if (status == null) return false;
        return status.getCode() == 1022;
    }

    /**
     * Carries the validation outcome. While 1022 retries are pending, neither method fires.
     */
    public interface ValidationListener {
        void onSuccess();

        void onFailure(BranelinSDKError error);
    }
}
