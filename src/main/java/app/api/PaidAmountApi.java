package app.api;

import app.request.Response;
import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * 获取用户当前支付金额
 */
public interface PaidAmountApi {

    /**
     * Takes no body argument, unlike most interfaces in this package.
     */
    @POST("paidAmountQuery")
    Call<Response> request(@HeaderMap Map<String, String> headers);
}
