// Stand-in for Google Play services' availability check: services are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** 0: available. */
    public int isGooglePlayServicesAvailable(Context context) {
        // Always success here; Google's check can report services that are missing, disabled or
        // out of date.
        return 0;
    }
}
