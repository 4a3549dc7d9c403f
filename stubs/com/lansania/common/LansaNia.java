// Stand-in for the LansaNia ad SDK: it loads nothing, so every show reports "no fill".
package com.lansania.common;

import com.galvono.LansaNiaAdReporter;
import com.lansania.mobileads.LansaNiaError;

import java.util.Map;
import java.util.UUID;

public class LansaNia {

    public interface AdsEventInterface {
        void onEvent(String eventName, Map params);
    }

    /** No ad callback is ever sent to the engines, as no ad fills. */
    public static void setUnityAdsCallBack() {
    }

    public static void setCocosAdsCallBack() {
    }

    public static boolean isReady(String adType, String tag) {
        return false;
    }

    /** Starts a load for the unit, which fails at once with no fill. */
    public static void show(String adType, String tag) {
        LansaNiaAdReporter.reportStartLoadAd(adType, tag, UUID.randomUUID().toString());
        LansaNiaAdReporter.reportLoadFail(adType, tag, new LansaNiaError("no fill"), 0);
    }

    public static void hide(String adType, String tag) {
    }
}
