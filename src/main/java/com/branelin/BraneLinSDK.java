/*
 * Static entry point for the engine plugins. Ad calls map each ad kind to a type string and pass
 * it to LansaNia with the caller's tag, and a banner passes its position as the tag. Online params
 * live in a static map that setInGameOnlineParams replaces and getInGameOnlineParams reads. Both
 * run on the main thread, which keeps the map and the single stored listener on one thread. The
 * plugin listener is only stored and handed back.
 */
package com.branelin;

import android.app.Activity;
import android.content.Context;

import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKCore;
import com.galvono.LansaNiaAdReporter;
import com.lansania.common.LansaNia;

import java.util.HashMap;
import java.util.Map;

/**
 * Static facade of the SDK for the engine plugins: ads through LansaNia, in-game online params
 * and the Cocos plugin listener.
 */
public class BraneLinSDK {

    /**
     * Type strings sent to LansaNia, one for each kind of ad.
     */
    private static final String TYPE_REWARD = "reward";
    private static final String TYPE_INTERSTITIAL = "interstitial";
    private static final String TYPE_BANNER = "banner";
    private static final String TYPE_NATIVE = "native";

    /**
     * Touched only inside runOnMainThread tasks, so every read and write happens on the main
     * thread.
     */
    private static final Map<String, String> inGameOnlineParams = new HashMap<>();
    /**
     * Only one listener is kept, and each getInGameOnlineParams call replaces it.
     */
    private static InGameOnlineParamsListener inGameOnlineParamsListener;
    private static CocosPluginListener cocosPluginListener;

    public interface InGameOnlineParamsListener {
        void onlineParamsUpdate(Map<String, String> configs);
    }

    public interface CocosPluginListener {
        void callBackToCocos(String event, String data);
    }

    /**
     * Hands the event callback and the base params on to the ad reporter, then reports the ad
     * SDK's init.
     */
    public static void initAds(Context context, String appId, String puid, LansaNia.AdsEventInterface eventCallback) {
        // A null callback sets useCallback to false, and both fields are set before initLansania
        // runs.
        LansaNiaAdReporter.eventCallback = eventCallback;
        LansaNiaAdReporter.useCallback = eventCallback != null;
        LansaNiaAdReporter.setUpBaseParams(context, puid, BranelinSDKCore.getAppDistributor(context));
        LansaNiaAdReporter.initLansania();
        LansaNiaAdReporter.reportInitSuccess();
    }

    public static boolean hasRewardedVideo(String tag) {
        return LansaNia.isReady(TYPE_REWARD, tag);
    }

    public static boolean hasInterstitial(String tag) {
        return LansaNia.isReady(TYPE_INTERSTITIAL, tag);
    }

    public static boolean hasNativeAd(String tag) {
        return LansaNia.isReady(TYPE_NATIVE, tag);
    }

    public static void showVideoAd(String tag) {
        LansaNia.show(TYPE_REWARD, tag);
    }

    public static void showInterstitialAd(String tag) {
        LansaNia.show(TYPE_INTERSTITIAL, tag);
    }

    public static void showBanner(int position) {
        // The position is sent as the tag, so position 1 becomes the tag "1".
        LansaNia.show(TYPE_BANNER, String.valueOf(position));
    }

    public static void dismissBanner() {
        LansaNia.hide(TYPE_BANNER, null);
    }

    public static void showNativeAdFixed(String tag, int x, float y) {
        LansaNia.show(TYPE_NATIVE, tag);
    }

    public static void closeNativeAd(String tag) {
        LansaNia.hide(TYPE_NATIVE, tag);
    }

    // Nothing is ever loaded, so there is nothing to start, pause or release.
    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * Keeps the listener and answers at once with the params held (empty before SDK init); the
     * listener is called again when SDK init sets them.
     */
    public static void getInGameOnlineParams(final InGameOnlineParamsListener listener) {
        // Runs on the main thread, so a caller on a background thread gets the answer later, not
        // before this returns.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                inGameOnlineParamsListener = listener;
                // The listener gets a copy, so changing that copy does not touch the held params.
                listener.onlineParamsUpdate(new HashMap<>(inGameOnlineParams));
            }
        });
    }

    public static void setInGameOnlineParams(final Map<String, String> params) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Replaces rather than merges, so keys missing from params are dropped. params is
                // read only when the task runs, so a change the caller makes before then is seen.
                inGameOnlineParams.clear();
                inGameOnlineParams.putAll(params);
                if (inGameOnlineParamsListener != null) {
                    inGameOnlineParamsListener.onlineParamsUpdate(new HashMap<>(inGameOnlineParams));
                }
            }
        });
    }

    public static CocosPluginListener getCocosPluginListener() {
        // Null until a listener is set.
        return cocosPluginListener;
    }

    public static void setCocosPluginListener(CocosPluginListener listener) {
        cocosPluginListener = listener;
    }
}
