package app.api;

import app.request2.Response;
import ft.b_2;
import fv.f_2;
import fv.j_2;
import fv.u_2;

import java.util.Map;

/** Token验证 */
public interface TokenVerifyApi {

    /**
     * Uses f_2 here, and token goes through u_2 named "token" instead of a_2.
     */
    @f_2(a = "token/verify")
    b_2<Response> request(@j_2 Map<String, String> entity, @u_2(a = "token") String token);
}
