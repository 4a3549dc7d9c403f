/*
 * Contract that turns a Volley Request into a NetworkResponse, or throws VolleyError.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface ResponseFactory {
    NetworkResponse createResponse(Request<?> request)
            throws VolleyError;
}
