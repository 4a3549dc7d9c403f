/*
 * Adapts a Volley HttpResponse to the a_2 response type. The constructor copies the headers into
 * the inherited list a and keeps the request parameters in b. Status code, success flag, body
 * stream and status text are all read live from the wrapped response each time they are asked for.
 */
package com.bytedance.sdk.openadsdk.h.e;

import com.android.volley.Header;
import com.android.volley.toolbox.HttpResponse;

import com.bytedance.sdk.openadsdk.h.i_2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class g_2 extends a_2 {
    private HttpResponse c;

    public g_2(HttpResponse response, f_2 params) {
        this.c = response;
        a = new ArrayList<>();
        // Null header entries are skipped, so a holds only non-null pairs; a response without
        // headers leaves a empty rather than null.
        for (int i = 0; i < this.c.getHeaders().size(); i++) {
            Header h = this.c.getHeaders().get(i);
            if (h != null) {
                a.add(new i_2.b_2(h.getName(), h.getValue()));
            }
        }
        b = params;
    }

    @Override
    public int a() {
        return c.getStatusCode();
    }

    @Override
    public boolean b() {
        // Only 2xx counts as success, e.g. 204 gives true while 304 and 404 give false.
        return c.getStatusCode() >= 200 && c.getStatusCode() < 300;
    }

    @Override
    public String a(String name, String value) {
        // Looks up the header through the inherited a(String) and returns its b field, or the
        // given default when that lookup yields null.
        return a(name) != null ? a(name).b : value;
    }

    @Override
    public List<i_2.b_2> c() {
        return a;
    }

    @Override
    public InputStream d() {
        return c.getContent();
    }

    @Override
    public String f() {
        return a(c.getStatusCode());
    }

    @Override
    public String e() {
        // Always reports http/1.1, whatever protocol the stack actually used.
        return "http/1.1";
    }
}
