/*
 * Sends Google Play purchase data and its signature to the SDK server for validation, then reports
 * the outcome to a ValidationListener. validateReceipt stores the listener before
 * requestValidation runs, because both buildRequestBody and the callbacks read that field.
 * requestValidation builds a signed JSON body, logs it and every header, and sends it through
 * RequestSender. A success status calls onSuccess, and status 1022 is retried on the main thread
 * after 2 s. Other outcomes become BranelinSDKError codes: 10033 for client-side body errors, and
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

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.api.GooglePlayReceiptApi;
import app.request.RequestSender;
import app.request.Response;
import app.request.ResultStatus;
import service.ApiFactory;
import retrofit2.Call;

public class GooglePayReceiptValidator {

    /**
     * Replaced on each validateReceipt call. With a null listener, buildRequestBody returns null
     * and the request is skipped.
     */
    private ValidationListener listener;
    /**
     * Counts 1022 retries for the whole instance. validateReceipt does not reset it, so later runs
     * on the same object start from the count left behind.
     */
    private int retryCount;

    public void validateReceipt(ValidationListener listener, String purchaseData, String dataSignature) {
        this.listener = listener;
        requestValidation(purchaseData, dataSignature);
    }

    private void requestValidation(final String purchaseData, final String dataSignature) {
        // Rebuilt on each attempt, so a 1022 retry sends a fresh timestamp with the same purchase
        // data and signature.
        String requestBody = buildRequestBody(purchaseData, dataSignature);
        // Logs the whole body, purchase data and signature included, on every attempt. This
        // happens before the blank check.
        LogUtil.i("requestBody:" + requestBody);
        if (StringUtil.isBlank(requestBody)) return;

        // Dumps each header key and value at debug level. The map is fetched again for the call
        // itself below.
        Map map = HeaderManager.getInstance().getHeadersMap();
        for (String key: (Set<String>)map.keySet()){
            LogUtil.d("key-"+key+":"+(String)map.get(key));
        }
        GooglePlayReceiptApi api = ApiFactory.getInstance().create(GooglePlayReceiptApi.class);
        // The final argument 3 and this callback's fixed 2 s getDelay go to RequestSender,
        // separately from the 1022 retry, which this class schedules itself.
        RequestSender.getInstance().execute(api.request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {
            @Override
            public void onError(Call<Response> request, Throwable error, int remainingRetries) {
                // Logs and prints the stack trace only. No listener method is called here.
                LogUtil.e("验证票据网络问题-gg");
                error.printStackTrace();
            }

            @Override
            public void onResponse(Call<Response> request, retrofit2.Response<Response> response) {
                LogUtil.i("startAccessServer--onResponse");
                // A non-2xx HTTP reply goes to the 10013 branch with the HTTP code, whatever the
                // body holds.
                if (response.isSuccessful()) {
                    LogUtil.i("startAccessServer--response-success");
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        LogUtil.i("startAccessServer--response-isSucceedState:"+response.body().getStatus());
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        // Only status 1022 is retried. A null status or any other code takes the
                        // immediate-failure branch.
                        if (isRetryableResult(response.body().getStatus())) {
                            LogUtil.i("startAccessServer--response-notSucceedState");
                            LogUtil.e("SDK验证票据返回1022，重试");
                            // retryCount steps 0, 1, 2, so 1022 allows at most three requests 2 s
                            // apart, about 4 s of added wait. The final error carries the status
                            // code 1022.
                            if (retryCount >= 2) {
                                if (listener != null) {
                                    BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                            .setMessage("validateGooglePayReceiptNetworkError")
                                            .setDomainCode(response.body().getStatus().getCode())
                                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build();
                                    listener.onFailure(error);

                                }
                            } else {
                                retryCount++;
                                // The posted Runnable runs requestValidation on the main thread 2
                                // s later. Until the count reaches 2, each 1022 answer adds one
                                // more post.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestValidation(purchaseData, dataSignature);
                                    }
                                }, 2 * 1000);

                            }

                        } else {
                            // If the body has no status, the HTTP code becomes the domain code and
                            // the domain message is empty.
                            LogUtil.i("startAccessServer--response-not SucceedState:"+response.body().getStatus());
                            if (listener != null) {
                                BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                        .setMessage("validateGooglePayReceiptNetworkError")
                                        .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                        .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build();
                                listener.onFailure(error);
                            }
                        }
                    }

                } else {
                    LogUtil.i("startAccessServer--response-fail");
                    if (listener != null) {
                        BranelinSDKError error = BranelinSDKError.newBuilder(10013)
                                .setMessage("validateGooglePayReceiptNetworkError")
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
                LogUtil.i("startAccessServer--onFailure");
                // The Throwable becomes the cause of a 10012 error, with no domain code.
                error.printStackTrace();
                if (listener != null) {
                    BranelinSDKError sdkError = BranelinSDKError.newBuilder(10012)
                            .setMessage("validateGooglePayReceiptNetworkError")
                            .setCause(error)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build();
                    listener.onFailure(sdkError);
                }

            }

            @Override
            public long getDelay(int remainingRetries) {
                LogUtil.i("startAccessServer--onRetryDelay");
                // A fixed 2 000 ms, the same spacing as the 1022 retry.
                return 2 * 1000;
            }
        }, 3);

    }

    private String buildRequestBody(String purchaseData, String dataSignature) {
        // Stays null without a listener, or when a put or WebUtil.encryptSHA256 throws.
        // requestValidation then sends nothing.
        String requestBody = null;
        if (listener != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("purchase_data", purchaseData);
                object.put("data_signature", dataSignature);
                // Whole seconds: 12345678 ms gives 12345.
                object.put("timestamp", System.currentTimeMillis() / 1000);
                // Runs on the object before it is serialized, so any field it adds or changes is
                // part of the body.
                WebUtil.encryptSHA256(object);
                requestBody = object.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    BranelinSDKError errors = BranelinSDKError.newBuilder(10033)
                            .setMessage("validateGooglePayReceiptNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build();
                    listener.onFailure(errors);

                }

            } catch (Exception e) {
                BranelinSDKError errors = BranelinSDKError.newBuilder(10033)
                        .setMessage("validateGooglePayReceiptNetworkError")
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
        // A null status is not retryable.
        if (status == null) return false;
        return status.getCode() == 1022;
    }

    /**
     * Carries the validation result. While 1022 retries are pending, neither method is called.
     */
    public interface ValidationListener {
        void onSuccess();

        void onFailure(BranelinSDKError error);
    }
}
