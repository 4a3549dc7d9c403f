/*
 * Retrofit endpoint: request POSTs the given headers and String body to
 * querySubscriptionByReceipt, yielding an unexecuted Call of Response.
 */
package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * 根据收据查询订阅
 */
public interface SubscriptionReceiptApi {

    @POST("querySubscriptionByReceipt")
    Call<Response> request(@HeaderMap Map<String, String> headers, @Body String body);
}
