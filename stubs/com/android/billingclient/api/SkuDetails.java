// Stand-in for Google Play Billing's SkuDetails: the store item a purchase is launched for.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
