package com.bytedance.sdk.openadsdk.h.e;

import netcore.DefaultFetcher;
import netcore.DefaultRetryPolicy;
import netcore.HttpResponse;

import neterror.RequestError;

import java.io.IOException;

import network.Fetcher;

public class d_2 implements b_2 {
    private Fetcher a;

    public d_2() {
        a = com.bytedance.sdk.openadsdk.g.d_2.a();
        if (a == null) {
            a = new DefaultFetcher();
        }
    }

    @Override
    public a_2 a(f_2 params) throws IOException, RequestError {
        e_2 request = new e_2(params.a, params.b);
        if (params.c != -1L) {
            request.setRetryPolicy(new DefaultRetryPolicy().withMaxRetries((int) params.c));
        }
        HttpResponse r = a.performRequest(request, params.e);
        return new g_2(r, params);
    }
}
