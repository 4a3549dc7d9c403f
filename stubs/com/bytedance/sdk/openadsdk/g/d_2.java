// Stand-in for the ad SDK's fetcher registry: no host installs a fetcher, so the adapter uses its default.
package com.bytedance.sdk.openadsdk.g;

import network.Fetcher;

public class d_2 {
    public static Fetcher a() {
        return null;
    }
}
