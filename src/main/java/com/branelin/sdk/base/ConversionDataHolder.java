package com.branelin.sdk.base;

import java.util.Map;

/**
 * Keeps the install conversion data from AppsFlyer and the one listener waiting for it.
 * A listener set after the data came is not called here: BranelinSDKCore.setListener replays it.
 */
public class ConversionDataHolder {

    private static Map<String, String> data;
    private static ConversionDataListener listener;

    public interface ConversionDataListener {
        void onConversionDataLoaded(Map<String, String> conversionData);
    }

    public static void setListener(ConversionDataListener conversionDataListener) {
        listener = conversionDataListener;
    }

    /**
     * Null until the data came.
     */
    public static Map<String, String> getData() {
        return data;
    }

    public static void setData(Map<String, String> conversionData) {
        data = conversionData;
        if (listener != null) {
            listener.onConversionDataLoaded(conversionData);
        }
    }
}
