/*
 * Retrofit endpoint: request POSTs the given headers and String body to getPurchasedItems,
 * yielding a Call of Response.
 */
package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * 获取用户已购项目
 */
public interface PurchasedItemsApi {

    @POST("getPurchasedItems")
    Call<Response> request(@HeaderMap Map<String, String> headers, @Body String body);
}
