// Stand-in for the AppsFlyer attribution SDK: keeps the tracked events in memory and reports
// every install as organic.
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
     * Posts the install's conversion data to the main thread; is_first_launch is "true" only for
     * the first delivery to this install.
     */
    public void registerConversionListener(final Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        // Posts at once on registration, without start or any server reply; AppsFlyer delivers
        // conversion data only after the SDK has started and heard from its servers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
                Map<String, String> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", String.valueOf(!preferences.getBoolean("delivered", false)));
                preferences.edit().putBoolean("delivered", true).apply();
                if (conversionListener != null) {
                    conversionListener.onConversionDataSuccess(data);
                }
            }
        });
    }

    public void unregisterConversionListener() {
        conversionListener = null;
    }
}
