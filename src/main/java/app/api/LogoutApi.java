package app.api;

import app.request2.Response;
import ft.b_2;
import fv.j_2;
import fv.p_2;

import java.util.Map;

/** 登出通知 */
public interface LogoutApi {

    /**
     * Takes no token argument, unlike LoginApi, which takes one.
     */
    @p_2(a = "logout")
    b_2<Response> request(@j_2 Map<String, String> entity);
}
