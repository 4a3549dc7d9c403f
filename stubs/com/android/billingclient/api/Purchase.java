// Stand-in for Google Play Billing's Purchase: the purchase JSON, its signature and token.
package com.android.billingclient.api;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String purchaseToken;
    final String type;

    Purchase(String originalJson, String signature, String purchaseToken, String type) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
        this.type = type;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
