// Stand-in for the billing library's listener (see BillingSdk).
package com.appsflyer.billing;

public interface BillingListener {
    void onBillingQueryItemDetailsFinished();

    void onBillingSubscribePurchased(String data);

    void onBillingIapPurchased(String productId, String orderId);

    void onBillingPurchasesResult(int code);
}
