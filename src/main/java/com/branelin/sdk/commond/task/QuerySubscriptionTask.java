/*
 * Looks up a subscription on the server from a Google Play Billing receipt and passes the result
 * to a SubscriptionCallback. querySubscriptionByReceipt first has buildReceiptBody turn the
 * receipt into a timestamped JSON string run through WebUtil.encryptSHA256, and reports any build
 * failure straight to the callback. It then posts the body to SubscriptionReceiptApi with the
 * shared HeaderManager headers through RequestSender. On a successful reply, the "subscription"
 * object inside the data string becomes a BranelinSDKSubscriptionItem given to
 * onSubscriptionLoaded; every other outcome ends in onError.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import app.api.SubscriptionReceiptApi;
import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import retrofit2.Call;
import app.request.Response;
import app.request.RequestSender;
import service.ApiFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询订阅信息
 */
public class QuerySubscriptionTask {
    /**
     * Each call builds its own body and anonymous callback, so separate queries share no state.
     * The callback may be null: every use of it below is guarded, and in that case body-building
     * errors are not reported and results are dropped.
     */
    public void querySubscriptionByReceipt(final SubscriptionCallback callback, String receipt) {
        String requestBody = null;
        if (null != callback) {
            try {
                requestBody = buildReceiptBody(receipt);
                // The empty-body check and the catch both report 10029 in the client domain, and
                // both return before any request is sent.
                if (TextUtils.isEmpty(requestBody)) {
                    callback.onError(BranelinSDKError.newBuilder(10029)
                            .setMessage("querySubscriptionByReceiptNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
            } catch (Exception e) {
                callback.onError(BranelinSDKError.newBuilder(10029)
                        .setMessage("querySubscriptionByReceiptNetworkError")
                        .setCause(e)
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        }
        // The trailing 3 goes to RequestSender with the callback; the password reset passes 1
        // here.
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(SubscriptionReceiptApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestSender.RetryCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        if (response.isSuccessful()) {
                            // Parsing has its own try block. A malformed data string, or one
                            // without a "subscription" key, is reported as 10014 with the
                            // ParseJsonError message. A status the server itself rejects uses the
                            // NetworkError message instead.
                            if (RequestSender.isSuccess(response.body().getStatus())) {
                                if (null != callback) {
                                    try {
                                        // getData is a JSON string, and only its nested
                                        // "subscription" object is kept: {"subscription":{...}}
                                        // yields the inner object. A reply without that key makes
                                        // getJSONObject throw, and any exception from the
                                        // BranelinSDKSubscriptionItem constructor also lands in
                                        // the catch.
                                        JSONObject jsonObject = new JSONObject(response.body().getData());
                                        jsonObject = jsonObject.getJSONObject("subscription");
                                        BranelinSDKSubscriptionItem subscriptionItem = new BranelinSDKSubscriptionItem(jsonObject);
                                        callback.onSubscriptionLoaded(subscriptionItem);
                                    } catch (Exception e) {
                                        callback.onError(BranelinSDKError.newBuilder(10014)
                                                .setMessage("querySubscriptionByReceiptParseJsonError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            } else {
                                // Unlike the password reset, the domain code here is always the
                                // HTTP code, and the message is the body's toString rather than
                                // the server status fields.
                                if (null != callback)
                                    callback.onError(BranelinSDKError.newBuilder(10014)
                                            .setMessage("querySubscriptionByReceiptNetworkError")
                                            .setDomainCode(response.code())
                                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                            }
                        } else {
                            // Code 10013 marks a failure at the HTTP level, before the body's
                            // status is examined.
                            if (null != callback)
                                callback.onError(BranelinSDKError.newBuilder(10013)
                                        .setMessage("querySubscriptionByReceiptNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                        }
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        // No response exists, so the Throwable becomes the cause and code 10012 is
                        // used.
                        t.printStackTrace();
                        if (null != callback)
                            callback.onError(BranelinSDKError.newBuilder(10012)
                                    .setMessage("querySubscriptionByReceiptNetworkError")
                                    .setCause(t)
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                    }

                    // Empty; only onResponse and onFailure ever call the callback.
                    @Override
                    public void onError(Call<Response> call, Throwable t, int remain) {
                    }

                    @Override
                    public long getDelay(int remain) {
                        // The same fixed 5000 ms for every value of remain.
                        return 5 * 1000;
                    }
                },
                3);

    }

    /**
     * Throws JSONException instead of catching it, so querySubscriptionByReceipt can turn it into
     * a 10029 error. The timestamp is in whole seconds, and payment_method is the same fixed value
     * for every receipt.
     */
    private String buildReceiptBody(String receipt) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("receipt", receipt);
        jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
        jsonObject.put("payment_method", "GOOGLE_PLAY_BILLING");
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject.toString();
    }

    /**
     * onSubscriptionLoaded only ever gets an item built from the reply's "subscription" object.
     * Client, HTTP, status, parse and transport failures all arrive at onError.
     */
    public interface SubscriptionCallback {
        void onSubscriptionLoaded(BranelinSDKSubscriptionItem subscriptionItem);

        void onError(BranelinSDKError error);
    }
}
