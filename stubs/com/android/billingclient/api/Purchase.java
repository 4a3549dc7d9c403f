// Stand-in for Google Play Billing's Purchase: the purchase JSON, its signature and token, and its
// state: purchased when the JSON's purchaseState is 0, else pending.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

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

    public int getPurchaseState() {
        try {
            return new JSONObject(originalJson).getInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
        } catch (JSONException e) {
            return PurchaseState.PENDING;
        }
    }
}
