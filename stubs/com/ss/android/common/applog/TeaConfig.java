// Stand-in for the bytedance app-log SDK's settings, made by TeaConfigBuilder.
package com.ss.android.common.applog;

public class TeaConfig {
    String appName;
    String channel;
    int aid;
}
