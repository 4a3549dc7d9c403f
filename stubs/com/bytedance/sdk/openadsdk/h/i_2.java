// Stand-in for the ad SDK's HTTP types: b_2 is one reply header.
package com.bytedance.sdk.openadsdk.h;

public class i_2 {
    public static class b_2 {
        public final String a;
        public final String b;

        public b_2(String name, String value) {
            a = name;
            b = value;
        }
    }
}
