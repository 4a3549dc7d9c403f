/*
 * Fetches the account's purchased items and subscriptions from the SDK server and reports them
 * through a two-method callback. fetchPurchasedItems builds a JSON body holding a seconds
 * timestamp and runs it through WebUtil.encryptSHA256. It then sends the body with the shared
 * headers through RequestSender, with a retry count of 3 and a delay of 5000. The response is
 * sorted into onSuccess with two lists or onError with codes 10012, 10013 or 10014.
 */
package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.PurchasedItemsApi;
import app.request.RequestSender;
import app.request.Response;
import retrofit2.Call;
import service.ApiFactory;

/**
 * Fetches the signed-in account's paid in-app items and subscriptions. Errors use 10012 for
 * transport failure, 10013 for an unsuccessful HTTP response, and 10014 for a failed server status
 * or unusable content.
 */
public class PurchasedItemsFetcher {

    public interface PurchasedItemsCallback {
        void onSuccess(List<BranelinSDKPurchasedItem> items, List<BranelinSDKSubscriptionItem> subscriptions);

        void onError(BranelinSDKError error);
    }

    public void fetchPurchasedItems(final PurchasedItemsCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // The timestamp is in whole seconds, for example a clock reading of 12345678 ms
            // becomes 12345.
            body.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            // If the body cannot be built, the request is never sent and the caller gets 10014.
            callback.onError(error(10014, "purchaseGetPurchasedItemsParseJsonError", e));
            return;
        }
        // Called after every field is put and before toString, so the string that is sent is the
        // object as this call left it.
        WebUtil.encryptSHA256(body);
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(PurchasedItemsApi.class).request(HeaderManager.getInstance().getHeadersMap(), body.toString()), new RequestSender.RetryCallback<Response>() {
            @Override
            public long getDelay(int count) {
                // Every retry waits the same 5000, whatever the count is.
                return 5000;
            }

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // A non-2xx HTTP status gives 10013 with the HTTP code as the domain code, and the
                // body is not read.
                if (!response.isSuccessful()) {
                    callback.onError(BranelinSDKError.newBuilder(10013)
                            .setMessage("purchaseGetPurchasedItemsNetworkError")
                            .setDomainCode(response.code())
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                } else if (!RequestSender.isSuccess(response.body().getStatus())) {
                    // HTTP succeeded but the server status did not. The error carries the server's
                    // code and message when a status object exists, or else the HTTP code and an
                    // empty message.
                    callback.onError(BranelinSDKError.newBuilder(10014)
                            .setMessage("purchaseGetPurchasedItemsNetworkError")
                            .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                            .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                } else {
                    List<BranelinSDKPurchasedItem> items = new ArrayList<>();
                    List<BranelinSDKSubscriptionItem> subscriptions = new ArrayList<>();
                    try {
                        // The data field is itself a JSON string parsed here. Both the "items" and
                        // "subscriptions" arrays must exist, because getJSONArray throws on a
                        // missing key.
                        JSONObject data = new JSONObject(response.body().getData());
                        JSONArray itemArray = data.getJSONArray("items");
                        for (int i = 0; i < itemArray.length(); i++) {
                            // Each element goes through a constructor that throws on any missing
                            // field, so one bad entry fails the whole fetch.
                            items.add(new BranelinSDKPurchasedItem(itemArray.getJSONObject(i)));
                        }
                        JSONArray subscriptionArray = data.getJSONArray("subscriptions");
                        for (int i = 0; i < subscriptionArray.length(); i++) {
                            subscriptions.add(new BranelinSDKSubscriptionItem(subscriptionArray.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        // Any parse failure drops the partly filled lists and reports 10014, so
                        // onSuccess is not reached on this path.
                        callback.onError(error(10014, "purchaseGetPurchasedItemsParseJsonError", e));
                        return;
                    }
                    // Empty arrays in the response give empty, non-null lists.
                    callback.onSuccess(items, subscriptions);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // A transport failure, where no HTTP response arrived, is reported as 10012 with
                // the throwable as its cause.
                callback.onError(error(10012, "purchaseGetPurchasedItemsNetworkError", t));
            }

            @Override
            public void onError(Call<Response> call, Throwable t, int count) {
            }
        }, 3);
    }

    /**
     * Builds a server-domain error with a code, a message and a cause. It is shared by the three
     * paths that have a throwable.
     */
    private static BranelinSDKError error(int code, String message, Throwable cause) {
        return BranelinSDKError.newBuilder(code)
                .setMessage(message)
                .setCause(cause)
                .setDomain("SDKErrorDomainSDKServer")
                .build();
    }
}
