package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

import java.util.Map;

/** Token验证 */
public interface TokenVerifyApi {

    /**
     * Uses @GET here, and token goes through @Query named "token" instead of @Body.
     */
    @GET("token/verify")
    Call<Response> request(@HeaderMap Map<String, String> headers, @Query("token") String token);
}
