// Stand-in for the AppsFlyer attribution SDK: keeps the tracked events in memory.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Tracked events as "name params", in order. */
    public static final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> params) {
        synchronized (events) {
            events.add(eventName + " " + params);
        }
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
    }

    public void unregisterConversionListener() {
    }
}
