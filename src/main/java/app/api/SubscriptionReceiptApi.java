package app.api;

import app.request2.Response;
import ft.b_2;
import fv.a_2;
import fv.j_2;
import fv.p_2;

import java.util.Map;

/**
 * 根据收据查询订阅
 */
public interface SubscriptionReceiptApi {

    /**
     * The second argument is named encrypt but carries a_2 like token elsewhere.
     */
    @p_2(a = "querySubscriptionByReceipt")
    b_2<Response> request(@j_2 Map<String, String> entity, @a_2 String encrypt);
}
