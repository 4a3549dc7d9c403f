// Stand-in for the bytedance app-log SDK: init keeps the settings and sends nothing.
package com.ss.android.common.applog;

public class TeaAgent {

    private static TeaConfig config;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }
}
