/*
 * Public entry point for purchases. Every method forwards its arguments unchanged to the
 * PurchaseDelegate singleton captured when the manager was constructed. The manager holds no state
 * beyond that reference, so call ordering and the meaning of item and SKU types are decided
 * entirely by the delegate.
 */
package com.branelin.sdk.purchase;

import android.content.Context;

import com.base.IPublic;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.sdk.purchase.func.PurchaseDelegate;

import java.util.List;

public class BranelinSDKPaymentManager implements IPublic {

    private static BranelinSDKPaymentManager instance = null;
    /**
     * Captured once at construction; every call after that uses this same delegate reference.
     */
    private PurchaseDelegate delegate = PurchaseDelegate.getInstance();
    private BranelinSDKPaymentManager () { }

    /**
     * Lazily created on the first call; later calls return the same object.
     */
    public  static BranelinSDKPaymentManager getInstance() {
        if (instance == null) {
            instance = new BranelinSDKPaymentManager();
        }
        return instance;
    }

    /**
     * Passes the context to the delegate's init.
     */
    public void SDKPaymentInit(Context context) {
        delegate.init(context);
    }

    public void setUnconsumedItemUpdatedListener(String itemType, BranelinSDKUnconsumedItemUpdatedCallback listener) {
        delegate.setUnconsumedItemUpdatedListener(itemType, listener);
    }

    public void setSubscriptionItemUpdatedListener(String itemType, BranelinSDKSubscriptionItemUpdatedCallback listener) {
        delegate.setSubscriptionItemUpdatedListener(itemType, listener);
    }


    public void restoreSubscription(RestoreSubscriptionListener listener){
      delegate.restoreSubscription(listener);
    }

    public void fetchPaymentItemDetails(final String[] products, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> listener) {
        delegate.fetchPaymentItemDetails(products, listener);
    }

    public void fetchUnconsumedPurchasedItems(String skuType, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        delegate.fetchUnconsumedPurchasedItems(skuType, listener);
    }

    public void fetchAllPurchasedItems(String skuType, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener){
        delegate.fetchAllPurchasedItems(skuType,listener);
    }

    public void fetchAllPurchasedSubscriptionItems(String skuType, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> listener){
        delegate.fetchAllPurchasedSubscriptionItems(skuType,listener);
    }

    public void consumePurchase(String purchaseToken) {
        delegate.consumePurchase(purchaseToken);
    }

    public void startPayment(BranelinSDKPaymentInfo startInfo, BranelinSDKPaymentCallback branelinSDKPaymentCallback) {
        delegate.startPayment(startInfo, branelinSDKPaymentCallback);

    }
    /**
     * Only the delegate is released. The manager instance and its delegate reference stay in
     * place, so later calls still reach that delegate.
     */
    public void destroy() {
        delegate.release();
    }
    /**
     * Forwards to the delegate's recycle. Like destroy, it leaves the manager instance in place.
     */
    public void waitToRecycle() {
        delegate.recycle();
    }
}
