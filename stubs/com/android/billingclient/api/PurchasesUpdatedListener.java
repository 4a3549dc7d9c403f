// Stand-in for Google Play Billing's PurchasesUpdatedListener: the answer to purchase updates.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
