// Stand-in for the LansaNia ad SDK's ad response; the no-fill stand-in never makes one.
package com.lansania.network;

import java.util.Map;

public class AdResponse {

    private final String networkType;
    private final String adUnitId;
    private final String customEventClassName;
    private final Map<String, String> serverExtras;
    private final String clickTrackingUrl;

    public AdResponse(String networkType, String adUnitId, String customEventClassName,
                      Map<String, String> serverExtras, String clickTrackingUrl) {
        this.networkType = networkType;
        this.adUnitId = adUnitId;
        this.customEventClassName = customEventClassName;
        this.serverExtras = serverExtras;
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }
}
