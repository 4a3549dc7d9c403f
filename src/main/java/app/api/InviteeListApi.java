package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * 被邀请人列表
 */
public interface InviteeListApi {

    /**
     * Takes no body argument, unlike most interfaces in this package.
     */
    @POST("invitee/list")
    Call<Response> request(@HeaderMap Map<String, String> headers);
}
