/*
 * Fetches the purchasable item catalog from the server and converts it into
 * BranelinSDKPaymentItemDetails objects. fetchCatalog sends a CatalogApi request with the current
 * headers through RequestSender and reports the outcome to the caller's CatalogCallback. With a
 * null callback the request is still sent, but the result is dropped. Errors fall into three
 * codes: 10012 for a transport failure, 10013 for a non-2xx HTTP status, and 10014 for a bad
 * server status or a body that cannot be turned into items.
 */
package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import java.util.ArrayList;
import java.util.List;

import app.api.CatalogApi;
import retrofit2.Call;
import org.json.JSONArray;
import org.json.JSONObject;
import app.request.RequestSender;
import app.request.Response;
import service.ApiFactory;

public class PaymentCatalogFetcher {

    /**
     * onSuccess is reached only when at least one item was built, so the list it receives is never
     * empty.
     */
    public interface CatalogCallback {
        void onSuccess(List<BranelinSDKPaymentItemDetails> paymentItemDetails);

        void onError(BranelinSDKError error);
    }

    public void fetchCatalog(final CatalogCallback callback) {
        // getDelay returns 5000 for every retry count, and the trailing 3 is passed on to
        // RequestSender.
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(CatalogApi.class).request(HeaderManager.getInstance().getHeadersMap()), new RequestSender.RetryCallback<Response>() {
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
                                // getData() must be a JSON object string holding an "items" array;
                                // org.json's getJSONArray throws when the key is missing or not an
                                // array, and the outer catch reports that as
                                // purchaseGetCatalogParseJsonError.
                                JSONObject jsonObject = new JSONObject(response.body().getData());
                                JSONArray jsonArray = jsonObject.getJSONArray("items");
                                // An empty "items" array skips item parsing and reports
                                // purchaseGetCatalogItemsIsNullError with the HTTP code and body
                                // text.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    try {
                                        // Items are built in order, and if building any element
                                        // throws, no partial list is returned; the inner catch
                                        // reports purchaseGetCatalogParseItemsError. For example,
                                        // three items with a malformed second one give an error,
                                        // not a one-item list.
                                        List<BranelinSDKPaymentItemDetails> result = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            result.add(new BranelinSDKPaymentItemDetails(jsonArray.getJSONObject(i)));
                                        }
                                        if (result.size() > 0) {
                                            callback.onSuccess(result);
                                        } else {
                                            callback.onError(BranelinSDKError.newBuilder(10014)
                                                    .setMessage("purchaseGetCatalogResultListIsEmptyError")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                    .setDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                        }
                                    } catch (Exception e) {
                                        callback.onError(BranelinSDKError.newBuilder(10014)
                                                .setMessage("purchaseGetCatalogParseItemsError")
                                                .setCause(e)
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                } else {
                                    callback.onError(BranelinSDKError.newBuilder(10014)
                                            .setMessage("purchaseGetCatalogItemsIsNullError")
                                            .setDomainCode(response.code())
                                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            } catch (Exception e) {
                                callback.onError(BranelinSDKError.newBuilder(10014)
                                        .setMessage("purchaseGetCatalogParseJsonError")
                                        .setCause(e)
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A 2xx reply whose status is not a success maps to 10014, with the
                            // domain code taken from the status or, if the status is null, from
                            // the HTTP code.
                            callback.onError(BranelinSDKError.newBuilder(10014)
                                    .setMessage("purchaseGetCatalogNetworkError")
                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    if (callback != null) {
                        // A non-2xx HTTP reply maps to 10013 and carries the HTTP code and the
                        // body text.
                        callback.onError(BranelinSDKError.newBuilder(10013)
                                .setMessage("purchaseGetCatalogNetworkError")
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
                    // A transport failure maps to 10012 with the Throwable as its cause.
                    callback.onError(BranelinSDKError.newBuilder(10012)
                            .setMessage("purchaseGetCatalogNetworkError")
                            .setCause(error)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            // Per-attempt errors from RequestSender are ignored, so only onResponse and onFailure
            // reach the callback.
            @Override
            public void onError(Call<Response> call, Throwable error, int count) {
            }
        }, 3);
    }
}
