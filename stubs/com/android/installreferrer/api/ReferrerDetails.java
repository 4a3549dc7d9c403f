// Stand-in for the Play install-referrer answer (see InstallReferrerClient).
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;
    private final long timestampSeconds;

    ReferrerDetails(String installReferrer, long timestampSeconds) {
        this.installReferrer = installReferrer;
        this.timestampSeconds = timestampSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getInstallBeginTimestampSeconds() {
        return timestampSeconds;
    }

    /**
     * Answers the same time as the install begin; the Play library reports the click time
     * separately.
     */
    public long getReferrerClickTimestampSeconds() {
        return timestampSeconds;
    }
}
