// Stand-in for the ad SDK's HTTP reply view: headers, the request it answers, and the lookups its subclasses share.
package com.bytedance.sdk.openadsdk.h.e;

import com.bytedance.sdk.openadsdk.h.i_2;

import java.io.InputStream;
import java.util.List;

public abstract class a_2 {
    public List<i_2.b_2> a;
    public f_2 b;

    public abstract int a();

    public abstract boolean b();

    public abstract String a(String name, String value);

    public abstract List<i_2.b_2> c();

    public abstract InputStream d();

    public abstract String e();

    public abstract String f();

    public i_2.b_2 a(String name) {
        for (i_2.b_2 header : a) {
            if (header.a.equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public String a(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            case 503: return "Service Unavailable";
            default: return "";
        }
    }
}
