// Stand-in for the AppsFlyer attribution SDK: keeps the tracked events in memory; reports every install as organic.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Tracked events as "name params", in order. */
    public static final List<String> events = new ArrayList<>();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> params) {
        synchronized (events) {
            events.add(eventName + " " + params);
        }
    }

    /**
     * Delivers, on the main thread, the install's attribution: organic; is_first_launch "true" only for this
     * install's first delivery.
     */
    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        final SharedPreferences preferences = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (conversionListener != null) {
                    Map<String, String> data = new HashMap<>();
                    data.put("af_status", "Organic");
                    data.put("is_first_launch", String.valueOf(!preferences.getBoolean("delivered", false)));
                    preferences.edit().putBoolean("delivered", true).apply();
                    conversionListener.onConversionDataSuccess(data);
                }
            }
        });
    }

    public void unregisterConversionListener() {
        conversionListener = null;
    }
}
