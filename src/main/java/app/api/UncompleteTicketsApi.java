package app.api;

import app.request2.Response;
import ft.b_2;
import fv.a_2;
import fv.j_2;
import fv.p_2;

import java.util.Map;

/**
 * 待完成的 ticket 查询
 */
public interface UncompleteTicketsApi {

    /**
     * This path starts with a slash, unlike every other path here.
     */
    @p_2(a = "/api/tickets/uncomplete")
    b_2<Response> request(@j_2 Map<String, String> entity, @a_2 String token);
}
