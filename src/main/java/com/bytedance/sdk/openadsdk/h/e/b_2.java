package com.bytedance.sdk.openadsdk.h.e;

import neterror.RequestError;

import java.io.IOException;

public interface b_2 {
    a_2 a(f_2 requestParams) throws IOException, RequestError;
}
