package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * 邀请码创建
 */
public interface InviteCodeCreateApi {

    /**
     * Takes no body argument, unlike most interfaces in this package.
     */
    @POST("inviteCode/create")
    Call<Response> request(@HeaderMap Map<String, String> headers);
}
