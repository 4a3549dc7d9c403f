// Stand-in for Google Play Billing's BillingClient: it connects at once and knows every item id;
// a purchase answers USER_CANCELED unless a test called answerPaidOnce(), and a paid purchase stays
// owned until it is consumed. Purchase answers come on the main looper, the others in the call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paidOnce;
    private static int orders;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The next purchase launched is paid. */
    public static synchronized void answerPaidOnce() {
        paidOnce = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with or without a listener or enablePendingPurchases; Play Billing's build throws
         * IllegalArgumentException when either is missing, while here a null listener fails only
         * once a purchase answer runs.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /**
     * Does nothing, so calls keep working afterwards and also before startConnection; Play Billing
     * answers SERVICE_DISCONNECTED on a client that is not connected.
     */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought;
        final int code;
        synchronized (BillingClient.class) {
            if (paidOnce) {
                paidOnce = false;
                orders++;
                String token = "token-" + orders + "-" + System.currentTimeMillis();
                JSONObject json = new JSONObject();
                try {
                    json.put("orderId", "GPA.local-" + orders)
                            .put("productId", params.skuDetails.sku)
                            .put("purchaseToken", token)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("obfuscatedAccountId", params.obfuscatedAccountId);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // The signature is plain text built from the token, not one that Play's key would
                // verify.
                Purchase purchase = new Purchase(json.toString(), "signed-" + token, token, params.skuDetails.type);
                owned.add(purchase);
                bought = Collections.singletonList(purchase);
                code = BillingResponseCode.OK;
            } else {
                bought = null;
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.type.equals(type)) {
                    found.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (int i = 0; i < owned.size() && !removed; i++) {
                if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(i);
                    removed = true;
                }
            }
        }
        responseListener.onConsumeResponse(new BillingResult(removed ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }
}
