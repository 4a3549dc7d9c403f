/*
 * Asks the server which payment methods apply to an order and returns them along with the server's
 * game order id. requestPaymentMethods first builds a JSON body with buildPaymentMethodsBody. If
 * building fails or gives an empty string, it stops with a client-side 10029 error; otherwise it
 * posts the body with the current headers through RequestSender. The reply's "payment_methods"
 * array becomes a list of BranelinSDKPaymentMethods. Other outcomes reach onError as 10012 for a
 * transport failure, 10013 for a non-2xx reply, or 10014 for a bad status or unparseable data.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.ArrayList;
import java.util.List;

import app.api.PaymentMethodsApi;
import retrofit2.Call;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.request.RequestSender;
import app.request.Response;
import service.ApiFactory;

/***
 * 获取商品支付方式
 *
 */

public class PaymentMethodsFetcher {
    public interface PaymentMethodsCallback {
        /**
         * gameOrderId here is the value read from the server response, not the one passed in, and
         * the list is never empty.
         */
        void onSuccess(String gameOrderId, List<BranelinSDKPaymentMethods> paymentMethods);

        void onError(BranelinSDKError error);
    }

    public void requestPaymentMethods(final PaymentMethodsCallback callback, String gameOrderId, String cpOrderId, String itemId,
                                      long price, String currency, int type, String characterName, String characterId,
                                      String serverId, String serverName, String cpExtraData) {
        // The body is built only when a callback is present; with a null callback requestBody
        // stays null and the request is still sent with it.
        String requestBody = null;
        try {
            if (callback != null) {
                requestBody = buildPaymentMethodsBody(gameOrderId, cpOrderId, itemId, price, currency, type,
                        characterName, characterId, serverId, serverName, cpExtraData);
                if(TextUtils.isEmpty(requestBody)){
                    // A null or empty body ends the call with client-side code 10029 before any
                    // network request is made.
                    callback.onError(BranelinSDKError.newBuilder(10029)
                            .setMessage("purchaseGetPaymentMethodsNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
            }
        }catch (Exception e){
            // Only buildPaymentMethodsBody can throw inside the try, and it runs only with a
            // non-null callback, so callback is non-null here.
            callback.onError(BranelinSDKError.newBuilder(10029)
                    .setMessage("purchaseGetPaymentMethodsNetworkError")
                    .setCause(e)
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }


        // getDelay returns 5000 for every count, and the trailing 3 is handed to RequestSender.
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(PaymentMethodsApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {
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
                                JSONObject jsonObject = new JSONObject(response.body().getData());
                                // A missing or non-array "payment_methods" makes getJSONArray
                                // throw, and the outer catch reports it as
                                // purchaseGetPaymentMethodsParseJsonError.
                                JSONArray jsonArray = jsonObject.getJSONArray("payment_methods");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    try {
                                        List<BranelinSDKPaymentMethods> result = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            result.add(new BranelinSDKPaymentMethods(jsonArray.getJSONObject(i)));
                                        }
                                        if (result.size() > 0) {
                                            // "game_order_id" is read only after every method has
                                            // been built; getString throws if it is absent, and
                                            // the inner catch then reports
                                            // purchaseGetPaymentMethodsParseItemsError even though
                                            // each method parsed.
                                            callback.onSuccess(jsonObject.getString("game_order_id"), result);
                                        } else {
                                            callback.onError(BranelinSDKError.newBuilder(10014)
                                                    .setMessage("purchaseGetPaymentMethodsResultListIsEmptyError")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                    .setDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                        }
                                    } catch (Exception e) {
                                        callback.onError(BranelinSDKError.newBuilder(10014)
                                                .setMessage("purchaseGetPaymentMethodsParseItemsError")
                                                .setCause(e)
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                } else {
                                    // An empty array gets a fixed cause message pointing at
                                    // configuration instead of the HTTP code and body used
                                    // elsewhere.
                                    callback.onError(BranelinSDKError.newBuilder(10014)
                                            .setMessage("purchaseGetPaymentMethodsItemsIsNullError")
                                            .setCause(new Exception("Please check the background configuration"))
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            } catch (Exception e) {
                                callback.onError(BranelinSDKError.newBuilder(10014)
                                        .setMessage("purchaseGetPaymentMethodsParseJsonError")
                                        .setCause(e)
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A 2xx reply with a non-success status maps to 10014, using the
                            // status code or, when the status is null, the HTTP code.
                            callback.onError(BranelinSDKError.newBuilder(10014)
                                    .setMessage("purchaseGetPaymentMethodsNetworkError")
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
                                .setMessage("purchaseGetPaymentMethodsNetworkError")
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
                            .setMessage("purchaseGetPaymentMethodsNetworkError")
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
     * Builds the request JSON with game_order_id, cp_order_id, timestamp and cp_extra_data at the
     * top level, plus nested "item" and "character_info" objects. org.json's put removes a key
     * when given a null value, so null string arguments are left out of the body. For example,
     * price 0 and currency " " give an item holding only id and type, while price 499 and "USD"
     * add both keys.
     */
    public String buildPaymentMethodsBody(String gameOrderId, String cpOrderId, String itemId, long price, String currency, int type,
                                          String characterName, String characterId, String serverId, String serverName, String cpExtraData) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("game_order_id", gameOrderId);
        jsonObject.put("cp_order_id", cpOrderId);
        JSONObject item = new JSONObject();
        item.put("id", itemId);
        // Zero means "not given", so a price of exactly 0 is never sent, while negative values
        // still are.
        if (price != 0l) {
            item.put("price", price);//游戏端可以不传
        }
        if (!StringUtil.isBlank(currency)) {
            item.put("currency", currency);//游戏端可以不传
        }
        item.put("type", type);
        jsonObject.put("item", item);

        JSONObject characterInfo = new JSONObject();
        characterInfo.put("character_name", characterName);
        characterInfo.put("character_id", characterId);
        characterInfo.put("server_id", serverId);
        characterInfo.put("server_name", serverName);
        jsonObject.put("character_info", characterInfo);

        // The timestamp is whole seconds truncated from milliseconds; for example, 12345 ms gives
        // 12.
        jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
        jsonObject.put("cp_extra_data", cpExtraData);

        // encryptSHA256 runs after every field, including the timestamp, is set; its return value
        // is unused, so any effect on the returned string comes from changes it makes to
        // jsonObject.
        WebUtil.encryptSHA256(jsonObject);

        return jsonObject.toString();
    }
}
