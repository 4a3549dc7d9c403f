// Stand-in for the AppsFlyer event library: nothing is sent to AppsFlyer.
package com.appsflyer.events;

import android.content.Context;

public class Events {
    public static void init(Context context) {
    }
}
