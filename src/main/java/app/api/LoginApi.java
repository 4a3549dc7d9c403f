package app.api;

import app.request2.Response;
import ft.b_2;
import fv.a_2;
import fv.j_2;
import fv.p_2;

import java.util.Map;

/** 登录通知 */
public interface LoginApi {

    /**
     * The returned call fits RequestSender.execute with T as Response.
     */
    @p_2(a = "login")
    b_2<Response> request(@j_2 Map<String, String> entity, @a_2 String token);
}
