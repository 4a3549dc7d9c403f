package com.bytedance.sdk.openadsdk.h.e;

import netcore.DeliveryCallback;
import netcore.NetworkResponse;
import netcore.Request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class e_2 extends Request {
    public e_2(int method, String url) {
        this(method, url, null);
    }

    public e_2(int method, String url, @Nullable DeliveryCallback.Listener listener) {
        super(method, url, listener);
    }

    @Override
    protected DeliveryCallback parseNetworkResponse(NetworkResponse response) {
        return null;
    }

    @Override
    protected void deliverResponse(DeliveryCallback response) {

    }

    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }
}
