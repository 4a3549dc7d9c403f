/*
 * Holds three strings that are set once at construction and never changed.
 */
package com.branelin;

/**
 * The network, placement and ad unit of the last ad response, as built by LansaNiaAdReporter.
 */
public class BranelinAdInfo {
    private final String network;
    private final String placementId;
    private final String adUnitId;

    public BranelinAdInfo(String network, String placementId, String adUnitId) {
        this.network = network;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }
}
