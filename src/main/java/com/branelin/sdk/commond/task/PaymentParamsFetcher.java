/*
 * Requests the parameters needed to start a payment for an order and wraps them in a
 * platform-specific BranelinSDKPaymentParams. The platform string set at construction chooses the
 * subclass once the response arrives, and the no-argument constructor leaves it empty, which
 * yields the base class. requestPaymentParams builds the body with buildPaymentParamsBody and
 * returns a client-side 10030 error if that fails or gives an empty string. Otherwise it posts the
 * body with the current headers through RequestSender, and failures map to 10012, 10013 or 10014
 * by transport, HTTP status or server status and parsing.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.oppo.OppoPaymentParams;
import com.branelin.sdk.purchase.vivo.VivoPaymentParams;

import app.api.PaymentParamsApi;
import retrofit2.Call;
import org.json.JSONException;
import org.json.JSONObject;
import app.request.RequestSender;
import app.request.Response;
import service.ApiFactory;

public class PaymentParamsFetcher {
    /**
     * The default "" sends the switch below to its default branch; a null passed to the
     * one-argument constructor makes the String switch throw NullPointerException, which the catch
     * reports as purchaseGetPaymentParamsParseJsonError.
     */
    private String platform = "";

    public PaymentParamsFetcher() {
    }

    public PaymentParamsFetcher(String platform) {
        this.platform = platform;
    }

    public interface PaymentParamsCallback {
        void onSuccess(BranelinSDKPaymentParams paymentParams);

        void onError(BranelinSDKError error);
    }

    public void requestPaymentParams(final PaymentParamsCallback callback, String gameOrderId, String paymentMethodPayload,
                                     String price, String currency, String region) {
        // The body is built only when callback is non-null; otherwise requestBody stays null and
        // is still sent.
        String requestBody = null;
        try {
            if (callback != null) {
                requestBody = buildPaymentParamsBody(gameOrderId, paymentMethodPayload, price, currency, region);
                if(TextUtils.isEmpty(requestBody)){
                    callback.onError(BranelinSDKError.newBuilder(10030)
                            .setMessage("purchaseGetPaymentParamsNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
            }
        } catch (Exception e){
            // Only buildPaymentParamsBody can throw here, and it runs only with a non-null
            // callback, so callback is non-null.
            callback.onError(BranelinSDKError.newBuilder(10030)
                    .setMessage("purchaseGetPaymentParamsNetworkError")
                    .setCause(e)
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // getDelay returns 5000 for every count, and the trailing 3 is passed on to RequestSender.
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(PaymentParamsApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {
            @Override
            public long getDelay(int count) {
                return 5000;
            }

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        if (callback != null) {
                            try {
                                // If getData() is not a JSON object, or a params constructor
                                // throws, the catch below reports
                                // purchaseGetPaymentParamsParseJsonError.
                                JSONObject jsonObject = new JSONObject(response.body().getData());
                                BranelinSDKPaymentParams sdkPaymentParams;
                                // Matching is exact and case-sensitive: "OPPO" and "VIVO" select
                                // their subclasses, while "oppo" or "" fall to the base class.
                                switch (platform) {
                                    case "OPPO":
                                        sdkPaymentParams = new OppoPaymentParams(jsonObject);
                                        break;
                                    case "VIVO":
                                        sdkPaymentParams = new VivoPaymentParams(jsonObject);
                                        break;
                                    default:
                                        sdkPaymentParams = new BranelinSDKPaymentParams(jsonObject);
                                        break;
                                }
                                callback.onSuccess(sdkPaymentParams);
                            } catch (Exception e) {
                                callback.onError(BranelinSDKError.newBuilder(10014)
                                        .setMessage("purchaseGetPaymentParamsParseJsonError")
                                        .setCause(e)
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A 2xx reply with a non-success status maps to 10014, using the
                            // status code or, if the status is null, the HTTP code.
                            callback.onError(BranelinSDKError.newBuilder(10014)
                                    .setMessage("purchaseGetPaymentParamsNetworkError")
                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    if (callback != null) {
                        // A non-2xx HTTP reply maps to 10013 with the HTTP code and body text.
                        callback.onError(BranelinSDKError.newBuilder(10013)
                                .setMessage("purchaseGetPaymentParamsNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable error) {
                error.printStackTrace();
                if (callback != null) {
                    // A transport failure maps to 10012 with the Throwable as cause.
                    callback.onError(BranelinSDKError.newBuilder(10012)
                            .setMessage("purchaseGetPaymentParamsNetworkError")
                            .setCause(error)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            // Per-attempt errors are ignored, so only onResponse and onFailure reach the callback.
            @Override
            public void onError(Call<Response> call, Throwable error, int count) {
            }
        }, 3);
    }

    /**
     * Puts game_order_id and payment_method_payload at the top level and nests price, currency and
     * region under store_info. Unlike the payment-methods body, price is a String and is always
     * put, so only a null drops it under org.json's null rule. The timestamp is in seconds; for
     * example, 12345 ms gives 12.
     */
    private String buildPaymentParamsBody(String gameOrderId, String paymentMethodPayload, String price, String currency, String region) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("game_order_id", gameOrderId);
        jsonObject.put("payment_method_payload", paymentMethodPayload);

        JSONObject storeInfo = new JSONObject();
        storeInfo.put("price", price);
        storeInfo.put("currency", currency);
        storeInfo.put("region", region);
        jsonObject.put("store_info", storeInfo);

        jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
        // encryptSHA256 runs last so it sees every field, including the timestamp, and its return
        // value is ignored.
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject.toString();
    }
}
