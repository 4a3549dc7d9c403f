// Stand-in for Umeng analytics: nothing is sent; each call is kept as one line in calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /**
     * Umeng's class has no such list, and nothing here clears it, so it grows with each call.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void onEvent(Context context, String id) {
        calls.add("onEvent " + id);
    }

    public static void onEvent(Context context, String id, String label) {
        calls.add("onEvent " + id + " " + label);
    }

    public static void onEvent(Context context, String id, Map<String, String> map) {
        calls.add("onEvent " + id + " " + map);
    }

    public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
        calls.add("onEventValue " + id + " " + map + " " + value);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        calls.add("setScenarioType " + type);
    }

    public static void onResume(Context context) {
        calls.add("onResume");
    }

    public static void onPause(Context context) {
        calls.add("onPause");
    }

    public static void onProfileSignIn(String puid) {
        calls.add("onProfileSignIn " + puid);
    }

    public static void reportError(Context context, String error) {
        calls.add("reportError " + error);
    }
}
