package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * 获取用户可购项目
 */
public interface CatalogApi {

    /**
     * Takes no body argument, unlike most interfaces in this package.
     */
    @POST("getCatalog")
    Call<Response> request(@HeaderMap Map<String, String> headers);
}
