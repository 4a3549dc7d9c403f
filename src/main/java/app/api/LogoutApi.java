package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/** 登出通知 */
public interface LogoutApi {

    /**
     * Takes no body argument, unlike LoginApi, which takes one.
     */
    @POST("logout")
    Call<Response> request(@HeaderMap Map<String, String> headers);
}
