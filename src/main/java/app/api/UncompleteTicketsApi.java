/*
 * Retrofit endpoint POSTing headers and a String body to /api/tickets/uncomplete; the leading
 * slash resolves from the host root, not the base URL path.
 */
package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * 待完成的 ticket 查询
 */
public interface UncompleteTicketsApi {

    @POST("/api/tickets/uncomplete")
    Call<Response> request(@HeaderMap Map<String, String> headers, @Body String body);
}
