/*
 * Holds eighteen string constants, each computed once by StringCipher.decrypt in the static
 * initializer when the class is first used. Seventeen of them are named as launcher, push, blank
 * and ad request, impression, reward and click events for video, interstitial and banner formats,
 * and one is osArch.
 */
package app.util;

import cipher.StringCipher;

public class EventNames {
    public static final String initLauncherPageEvent,
            newUserInitLauncherPageEvent,
            launcherTimeEvent,
            newUserOnResumeEvent,
            pushClickEvent,
            pushReceiverEvent,
            blankEvent,
            videoSdkRequestEvent,
            videoSdkImpressionEvent,
            videoSdkRewardedEvent,
            videoSdkClickEvent,
            interstitialSdkRequestEvent,
            interstitialSdkImpressionEvent,
            interstitialSdkClickEvent,
            bannerSdkRequestEvent,
            bannerSdkImpressionEvent,
            bannerSdkClickEvent,
            osArch;

    static {
        // Because the fields are final, each one must be assigned exactly once here, and a failure
        // inside StringCipher.decrypt would surface as ExceptionInInitializerError on first use of
        // the class.
        initLauncherPageEvent =  StringCipher.decrypt(new byte[]{}, "");
        newUserInitLauncherPageEvent = StringCipher.decrypt(new byte[]{}, "");
        launcherTimeEvent = StringCipher.decrypt(new byte[]{}, "");
        newUserOnResumeEvent = StringCipher.decrypt(new byte[]{}, "");
        pushClickEvent = StringCipher.decrypt(new byte[]{}, "");
        pushReceiverEvent = StringCipher.decrypt(new byte[]{}, "");
        blankEvent = StringCipher.decrypt(new byte[]{}, "");
        videoSdkRequestEvent = StringCipher.decrypt(new byte[]{}, "");
        videoSdkImpressionEvent = StringCipher.decrypt(new byte[]{}, "");
        videoSdkRewardedEvent = StringCipher.decrypt(new byte[]{}, "");
        videoSdkClickEvent = StringCipher.decrypt(new byte[]{}, "");
        interstitialSdkRequestEvent = StringCipher.decrypt(new byte[]{}, "");
        interstitialSdkImpressionEvent = StringCipher.decrypt(new byte[]{}, "");
        interstitialSdkClickEvent = StringCipher.decrypt(new byte[]{}, "");
        bannerSdkRequestEvent = StringCipher.decrypt(new byte[]{}, "");
        bannerSdkImpressionEvent = StringCipher.decrypt(new byte[]{}, "");
        bannerSdkClickEvent = StringCipher.decrypt(new byte[]{}, "");
        // osArch comes from the same call as the event names and is not read from the device.
        osArch = StringCipher.decrypt(new byte[]{}, "");

    }
}
