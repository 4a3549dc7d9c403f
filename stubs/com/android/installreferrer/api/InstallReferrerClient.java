// Stand-in for the Play install-referrer service: answers OK with the referrer a test set (none: "" and time 0).
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    public static int startCount;
    private static String referrer;
    private ReferrerDetails details;

    public static void setReferrer(String installReferrer) {
        referrer = installReferrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        startCount++;
        details = referrer == null ? new ReferrerDetails("", 0) : new ReferrerDetails(referrer, System.currentTimeMillis() / 1000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    /**
     * Gives null before startConnection; the Play library throws IllegalStateException when the
     * service is not connected.
     */
    public ReferrerDetails getInstallReferrer() {
        return details;
    }

    public void endConnection() {
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }
}
