package app.api;

import app.request2.Response;
import ft.b_2;
import fv.j_2;
import fv.p_2;

import java.util.Map;

/**
 * 获取用户当前支付金额
 */
public interface PaidAmountApi {

    /**
     * Takes no token argument, unlike most interfaces in this package.
     */
    @p_2(a = "paidAmountQuery")
    b_2<Response> request(@j_2 Map<String, String> entity);
}
