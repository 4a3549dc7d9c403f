/*
 * Retrofit endpoint: request POSTs the given headers and String body to consume, yielding a Call
 * of Response.
 */
package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/** 消耗器 */
public interface ConsumeApi {

    @POST("consume")
    Call<Response> request(@HeaderMap Map<String, String> headers, @Body String body);

}
