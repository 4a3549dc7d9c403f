/*
 * Contract for sending a Volley Request with extra headers and returning the raw HttpResponse,
 * failing with IOException or VolleyError.
 */
package network;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.Map;

public interface Fetcher {
    HttpResponse performRequest(Request<?> request,
                                 Map<String, String> headers)
            throws IOException, VolleyError;
}
