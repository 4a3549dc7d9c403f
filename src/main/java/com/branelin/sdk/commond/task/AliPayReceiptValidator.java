/*
 * Sends an Alipay trade number and payment id to the SDK server for receipt validation, then
 * reports the outcome to a ValidationListener. validateReceipt stores the listener in a field that
 * all later steps read, so it must be set before requestValidation runs. requestValidation builds
 * a signed JSON body, sends it through RequestSender and sorts the reply. A success status calls
 * onSuccess, and status 1022 schedules another requestValidation on the main thread. Every other
 * outcome becomes a BranelinSDKError: 10046 for client-side body errors, and 10014, 10013 or 10012
 * for server and transport errors.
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

import app.api.AliPayResultApi;
import app.request.RequestSender;
import app.request.Response;
import app.request.ResultStatus;
import service.ApiFactory;
import retrofit2.Call;

public class AliPayReceiptValidator {
    /**
     * Replaced on each validateReceipt call and read by buildRequestBody and by every callback.
     * With a null listener, buildRequestBody returns null without building anything.
     */
    private ValidationListener listener;
    /**
     * Counts 1022 retries. It lives on the instance and validateReceipt does not reset it, so the
     * limit spans every validation run on this object.
     */
    private int retryCount;

    public void validateReceipt(ValidationListener listener, String alipayTransId, String paymentId) {
        this.listener = listener;
        requestValidation(alipayTransId, paymentId);
    }

    private void requestValidation(final String tradeNo, final String paymentId) {
        // The body is rebuilt on every attempt, delayed 1022 retries included, so each request
        // carries a fresh timestamp.
        String requestBody = buildRequestBody(tradeNo, paymentId);
        // buildRequestBody has already reported its own failures to the listener, so a blank body
        // ends the attempt without a second callback.
        if (StringUtil.isBlank(requestBody)) return;
        AliPayResultApi api = ApiFactory.getInstance().create(AliPayResultApi.class);
        // A new call with the current header map is created on each attempt. The final argument 2
        // and this callback's getDelay go to RequestSender.
        RequestSender.getInstance().execute(api.request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {
            @Override
            public void onError(Call<Response> request, Throwable error, int remainingRetries) {
                // Only logs. The listener hears of transport trouble only through onFailure.
                LogUtil.e("验证票据网络问题");
            }

            @Override
            public void onResponse(Call<Response> request, retrofit2.Response<Response> response) {

                // A non-2xx HTTP reply skips the status checks and goes straight to the 10013
                // branch with the HTTP code.
                if (response.isSuccessful()) {
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        // 1022 is the only status that is retried. Any other non-success status
                        // fails at once.
                        if (isRetryableResult(response.body().getStatus())) {
                            LogUtil.e("SDK验证票据返回1022，重试");
                            // retryCount steps 0, 1, 2, so status 1022 gives at most three
                            // requests 15 s apart before failing. The error carries the status code
                            // 1022.
                            if (retryCount >= 2) {
                                if (listener != null) {
                                    BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                            .setMessage("validateAliPayReceiptNetworkError")
                                            .setDomainCode(response.body().getStatus().getCode())
                                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build();
                                    listener.onFailure(error);

                                }
                            } else {
                                retryCount++;
                                // The retry is posted to the main looper, so the next
                                // requestValidation runs on the main thread 15 s later. No
                                // listener method is called in between.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestValidation(tradeNo, paymentId);
                                    }
                                }, 15 * 1000);

                            }

                        } else {
                            // When the body has no status, the HTTP code, e.g. 200, becomes the
                            // domain code and the domain message is empty.
                            if (listener != null) {
                                BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                        .setMessage("validateAliPayReceiptNetworkError")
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
                                .setMessage("validateAliPayReceiptNetworkError")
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
                // The Throwable is attached as the cause of a 10012 error, with no domain code or
                // message.
                error.printStackTrace();
                if (listener != null) {
                    BranelinSDKError sdkError = BranelinSDKError.newBuilder(10012)
                            .setMessage("validateAliPayReceiptNetworkError")
                            .setCause(error)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build();
                    listener.onFailure(sdkError);
                }

            }

            @Override
            public long getDelay(int remainingRetries) {
                // A fixed 15 000 ms, whatever remainingRetries is.
                return 15 * 1000;
            }
        }, 2);

    }

    private String buildRequestBody(String tradeNo, String paymentId) {
        // Stays null when there is no listener, or when a put or WebUtil.encryptSHA256 throws
        // before the assignment.
        String requestBody = null;
        if (listener != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("trade_no", tradeNo);
                object.put("payment_id", paymentId);
                // Seconds, not milliseconds: 12345678 ms becomes 12345.
                object.put("timestamp", System.currentTimeMillis() / 1000);
                // The object is passed in before toString runs, so whatever this call adds to or
                // changes in it ends up in the body.
                WebUtil.encryptSHA256(object);
                requestBody = object.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    BranelinSDKError errors = BranelinSDKError.newBuilder(10046)
                            .setMessage("validateAliPayReceiptNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build();
                    listener.onFailure(errors);

                }

            } catch (Exception e) {
                BranelinSDKError errors = BranelinSDKError.newBuilder(10046)
                        .setMessage("validateAliPayReceiptNetworkError")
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
        // A null status is not retryable, so it falls to the generic 10014 branch, which then uses
        // the HTTP code.
        if (status == null) return false;
        return status.getCode() == 1022;
    }

    /**
     * Receives the result of a validation. Neither method is called while 1022 retries are
     * pending.
     */
    public interface ValidationListener {
        void onSuccess();

        void onFailure(BranelinSDKError error);
    }
}
