// Stand-in for the store billing library: nothing is ever paid; only a test's own firePurchase/fireSubscription delivers a purchase.
package com.appsflyer.billing;

import android.app.Activity;

import java.util.List;

public class BillingSdk {
    // Play Billing's USER_CANCELED: the flow ends unpaid
    private static final int NOT_PAID = 1;
    private static BillingListener listener;
    private static boolean initSuccess;
    public static String userId;
    public static List<String> products;

    public static void init(Activity activity, BillingListener billingListener) {
        listener = billingListener;
        initSuccess = true;
    }

    public static void onDestroyed(Activity activity) {
        initSuccess = false;
    }

    public static void onResume(Activity activity) {
    }

    public static void onLoginSuccess(String uid) {
        userId = uid;
    }

    public static void queryProductDetails(List<String> productIds, List<String> productTypes) {
        products = productIds;
        listener.onBillingQueryItemDetailsFinished();
    }

    public static void queryPurchaseHistory() {
    }

    public static boolean isBillingInitSuccess() {
        return initSuccess;
    }

    public static void launchBillingFlow(String productId) {
        listener.onBillingPurchasesResult(NOT_PAID);
    }

    public static String getProductPrice(String productId) {
        return "";
    }

    public static String getProductOriginalPrice(String productId) {
        return "";
    }

    public static void firePurchase(String productId, String orderId) {
        listener.onBillingIapPurchased(productId, orderId);
    }

    public static void fireSubscription(String data) {
        listener.onBillingSubscribePurchased(data);
    }
}
