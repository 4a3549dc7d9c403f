/*
 * Minimal Volley Request that carries only method, URL and retry policy for
 * BaseHttpStack.executeRequest. Parsing, delivery and ordering are left as no-ops.
 */
package com.bytedance.sdk.openadsdk.h.e;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class e_2 extends Request {
    public e_2(int method, String url) {
        this(method, url, null);
    }

    public e_2(int method, String url, @Nullable Response.ErrorListener listener) {
        super(method, url, listener);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // Responses are read from the HttpResponse the stack returns, not through this hook, so
        // null here has no effect on d_2.
        return null;
    }

    @Override
    protected void deliverResponse(Object response) {

    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Every pair compares equal, so no priority ordering applies.
        return 0;
    }
}
