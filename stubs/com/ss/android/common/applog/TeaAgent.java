// Stand-in for the bytedance app-log SDK: init takes the settings and sends nothing.
package com.ss.android.common.applog;

public class TeaAgent {

    public static void init(TeaConfig teaConfig) {
    }
}
