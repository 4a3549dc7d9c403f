// Stand-in for the ad SDK's HTTP stack registry: no host installs a stack, so the adapter uses its default.
package com.bytedance.sdk.openadsdk.g;

import com.android.volley.toolbox.BaseHttpStack;

public class d_2 {
    public static BaseHttpStack a() {
        return null;
    }
}
