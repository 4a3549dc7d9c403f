// Stand-in for the ad SDK's request parameters: method (0 GET, 1 POST, 2 PUT, 3 DELETE), URL, retries (-1 unset), headers.
package com.bytedance.sdk.openadsdk.h.e;

import java.util.Map;

public class f_2 {
    public int a;
    public String b;
    public long c = -1L;
    public Map<String, String> e;
}
