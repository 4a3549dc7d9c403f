/*
 * Runs Google Play billing inside the host activity's lifecycle. onActivityCreate connects and
 * picks a mode from the fields the constructor set: a subscription listener means restore, no pay
 * info means the init re-check, otherwise a purchase. The billing client, the closed flag and
 * passed are shared by the asynchronous callbacks, and every ending goes through finishPay or
 * finishSubs, then close. The close listener is called once, and any later result is dropped.
 */
package com.branelin.sdk.purchase.google;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.GooglePayReceiptValidator;
import com.branelin.sdk.commond.task.QuerySubscriptionTask;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayCallbacks;
import com.branelin.sdk.purchase.func.PaymentFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play billing inside GooglePayActivity. Three modes: a payment for one item; the re-check
 * of owned in-app purchases at SDK init (no pay info); the restore of owned subscriptions.
 */
public class GooglePayFlow extends PaymentFlow implements PurchasesUpdatedListener {
    /**
     * A null value selects the init re-check of owned in-app purchases.
     */
    private BranelinPayInfo info;
    /**
     * Selects the SKU type at launch and whether a validated purchase is consumed.
     */
    private boolean isInApp;
    private PayCloseListener closeListener;
    private boolean isFromInit;
    private PayCallbacks.PayResultListener payListener;
    private GoogleSubsHelper.SubsListener subsListener;
    private BillingClient billingClient;
    /**
     * Set only in close. finishPay and finishSubs check it first, so nothing is reported after the
     * flow has closed.
     */
    private boolean closed;
    /** Set at init once an owned purchase passed validation. */
    private boolean passed;

    public GooglePayFlow(BranelinPayInfo info, boolean isInApp, PayCloseListener closeListener, boolean isFromInit,
                         PayCallbacks.PayResultListener payListener) {
        this.info = info;
        this.isInApp = isInApp;
        this.closeListener = closeListener;
        this.isFromInit = isFromInit;
        this.payListener = payListener;
    }

    /**
     * This constructor leaves the pay info and pay listener null; the non-null subscription
     * listener selects the restore mode.
     */
    public GooglePayFlow(PayCloseListener closeListener, GoogleSubsHelper.SubsListener subsListener) {
        this.closeListener = closeListener;
        this.subsListener = subsListener;
    }

    @Override
    public void onActivityCreate(final Activity activity, Bundle savedInstanceState) {
        // This flow is the client's listener, so purchase outcomes arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A setup failure goes to the listener of the current mode. In the init re-check,
                // finishPay only closes.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    BranelinSDKError error = billingError(billingResult);
                    if (subsListener != null) {
                        finishSubs(null, error);
                    } else {
                        finishPay(false, error);
                    }
                } else if (subsListener != null) {
                    restoreSubscriptions();
                } else if (info == null) {
                    recheckOwnedPurchases();
                } else {
                    launchPurchase(activity);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; no reconnect is tried here.
                LogUtil.e("GooglePayFlow: billing service disconnected");
            }
        });
    }

    private void launchPurchase(final Activity activity) {
        // Only the single store item of this payment is queried.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(info.getStoreItemId()))
                .setType(isInApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // An OK answer with no details still fails, as 10034 with OK's code as domain
                // code.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    finishPay(false, billingError(billingResult));
                    return;
                }
                BillingResult launched = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .setObfuscatedAccountId(info.getGameOrderId())
                        .build());
                // A launch that starts finishes nothing here; the result arrives through
                // onPurchasesUpdated.
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finishPay(false, billingError(launched));
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only the first purchase is looked at. A pending purchase with an OK result ends as
        // 10034.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && !purchases.isEmpty()
                && purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A null next marks the payment mode, so the validation outcome ends the flow.
            validate(purchases.get(0), null);
        } else {
            finishPay(false, billingError(billingResult));
        }
    }

    /**
     * Validates and, for in-app items, consumes the purchase, then ends the payment (failed if the
     * consume failed); at init it goes on with the next owned purchase instead. Pending purchases
     * are not validated.
     */
    private void validate(final Purchase purchase, final Runnable next) {
        new GooglePayReceiptValidator().validateReceipt(new GooglePayReceiptValidator.ValidationListener() {
            @Override
            public void onSuccess() {
                // Subscriptions are not consumed, so a passed validation ends the payment as a
                // success at once.
                if (!isInApp) {
                    finishPay(true, null);
                    return;
                }
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                LogUtil.i("GooglePayFlow: consumed " + purchaseToken + ":" + billingResult.getResponseCode());
                                // The consume result alone decides success. The error built for an
                                // OK result is ignored, because finishPay reports success first.
                                boolean consumed = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                                if (next == null) {
                                    finishPay(consumed, billingError(billingResult));
                                } else {
                                    // Once true it stays true, so a single consumed purchase makes
                                    // the init re-check report success.
                                    passed = passed || consumed;
                                    next.run();
                                }
                            }
                        });
            }

            @Override
            public void onFailure(BranelinSDKError error) {
                if (next == null) {
                    finishPay(false, error);
                } else {
                    // At init, a purchase that fails validation is skipped and the re-check goes
                    // on.
                    next.run();
                }
            }
        }, purchase.getOriginalJson(), purchase.getSignature());
    }

    private void recheckOwnedPurchases() {
        // The response code is not checked; a null list ends the re-check at once.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                recheck(purchases, 0);
            }
        });
    }

    private void recheck(final List<Purchase> purchases, final int index) {
        // For example, [PURCHASED and consumed, PENDING, PURCHASED and rejected] ends with passed
        // true, so init reports success.
        if (purchases == null || index >= purchases.size()) {
            finishPay(passed, null);
            return;
        }
        if (purchases.get(index).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            recheck(purchases, index + 1);
            return;
        }
        validate(purchases.get(index), new Runnable() {
            @Override
            public void run() {
                recheck(purchases, index + 1);
            }
        });
    }

    private void restoreSubscriptions() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, final List<Purchase> purchases) {
                // Filled from several server callbacks, so every access is synchronized on the
                // list.
                final List<BranelinSDKSubscriptionItem> items = new ArrayList<>();
                if (purchases == null || purchases.isEmpty()) {
                    finishSubs(items, null);
                    return;
                }
                for (Purchase purchase : purchases) {
                    new QuerySubscriptionTask().querySubscriptionByReceipt(new QuerySubscriptionTask.SubscriptionCallback() {
                        @Override
                        public void onSubscriptionLoaded(BranelinSDKSubscriptionItem subscriptionItem) {
                            synchronized (items) {
                                items.add(subscriptionItem);
                                // Completion is counted: with three purchases, the list is
                                // delivered when the third item loads.
                                if (items.size() == purchases.size()) {
                                    finishSubs(items, null);
                                }
                            }
                        }

                        @Override
                        public void onError(BranelinSDKError error) {
                            // An error for any one purchase reports the whole restore as failed.
                            finishSubs(null, error);
                        }
                    }, purchase.getOriginalJson());
                }
            }
        });
    }

    /** Cancel is code 2, any other billing failure 10034; the billing code is the domain code. */
    private static BranelinSDKError billingError(BillingResult billingResult) {
        // For example, USER_CANCELED gives code 2 with that response code as domain code.
        boolean canceled = billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED;
        return BranelinSDKError.newBuilder(canceled ? 2 : 10034)
                .setMessage(canceled ? "cancel" : "purchasePaySdkError")
                .setDomainCode(billingResult.getResponseCode())
                .setDomain("SDKErrorDomainSDKClient")
                .build();
    }

    /** The result, then the close, once, on the main thread. Init reports only a success. */
    private void finishPay(final boolean ok, final BranelinSDKError error) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (closed) return;
                // In the init re-check, only success is reported; a failure just closes the flow.
                if (payListener != null && ok) {
                    payListener.onPaySuccess();
                } else if (payListener != null && !isFromInit) {
                    payListener.onPayFailed(error);
                }
                close();
            }
        });
    }

    private void finishSubs(final List<BranelinSDKSubscriptionItem> items, final BranelinSDKError error) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (closed) return;
                if (items != null) {
                    subsListener.onSubsLoaded(items);
                } else {
                    subsListener.onSubsFailed(error);
                }
                close();
            }
        });
    }

    /**
     * Posted to the main thread and guarded by closed, so the close listener runs once even when
     * several endings race.
     */
    private void close() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (closed) return;
                closed = true;
                closeListener.onClose();
            }
        });
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // The client is null when the activity is destroyed before onActivityCreate ran.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
