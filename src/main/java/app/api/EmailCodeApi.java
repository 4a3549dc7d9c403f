/*
 * Retrofit endpoint: request POSTs the given headers and String body to emailAuthCode/send,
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
 * 邮箱验证码发送
 */
public interface EmailCodeApi {

    @POST("emailAuthCode/send")
    Call<Response> request(@HeaderMap Map<String, String> headers, @Body String body);
}
