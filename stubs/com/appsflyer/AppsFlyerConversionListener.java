// Stand-in for the AppsFlyer install conversion listener.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, String> conversionData);
}
