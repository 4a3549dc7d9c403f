// Stand-in for the LansaNia ad SDK: it loads nothing, so every show reports "no fill".
package com.lansania.common;

import com.galvono.LansaNiaAdReporter;
import com.lansania.mobileads.LansaNiaError;

import java.util.Map;
import java.util.UUID;

public class LansaNia {

    /** The engines that asked for ad callbacks; none is ever sent, as no ad fills. */
    public static boolean unityAdsCallBack;
    public static boolean cocosAdsCallBack;

    public interface AdsEventInterface {
        void onEvent(String eventName, Map params);
    }

    public static void setUnityAdsCallBack() {
        unityAdsCallBack = true;
    }

    public static void setCocosAdsCallBack() {
        cocosAdsCallBack = true;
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
