/*
 * Contract for handing a request's parsed Response or a VolleyError back to the caller, with an
 * optional Runnable variant.
 */
package network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public interface ResponseDelivery {
    void deliver(Request<?> request, Response<?> response);

    void deliverWithCallback(Request<?> request, Response<?> response, Runnable runnable);

    void deliverError(Request<?> request, VolleyError error);

}
