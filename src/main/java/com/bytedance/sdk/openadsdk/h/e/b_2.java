/*
 * Contract for executing a request from f_2 parameters and getting an a_2 response back.
 */
package com.bytedance.sdk.openadsdk.h.e;

import com.android.volley.VolleyError;

import java.io.IOException;

public interface b_2 {
    a_2 a(f_2 requestParams) throws IOException, VolleyError;
}
