/*
 * Runs HTTP requests through a Volley BaseHttpStack. The constructor chooses the stack once. Each
 * call to a builds an e_2 from the f_2 method and URL, sends it and wraps the HttpResponse in g_2
 * along with the parameters.
 */
package com.bytedance.sdk.openadsdk.h.e;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;

public class d_2 implements b_2 {
    private BaseHttpStack a;

    public d_2() {
        a = com.bytedance.sdk.openadsdk.g.d_2.a();
        // Falls back to HurlStack when the shared provider returns null, so a is never null after
        // construction.
        if (a == null) {
            a = new HurlStack();
        }
    }

    @Override
    public a_2 a(f_2 params) throws IOException, VolleyError {
        e_2 request = new e_2(params.a, params.b);
        // A c of -1 means keep the request's default policy; any other value becomes the retry
        // count, cast to int, with the default timeout and backoff.
        if (params.c != -1L) {
            request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, (int) params.c, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // The fields in params.e go to the stack as additional headers, and this call blocks until
        // the response arrives.
        HttpResponse r = a.executeRequest(request, params.e);
        return new g_2(r, params);
    }
}
