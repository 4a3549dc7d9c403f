/*
 * Drives the payment manager from a live game activity that has run SDK init and device login
 * against the sdkserver routes. Setup seeds two catalog items, logs in, runs SDKPaymentInit and
 * checks that it starts GooglePayActivity flagged isFromInit. Teardown destroys the manager,
 * consumes whatever BillingClient still lists and clears each pay class's paidOnce flag, so no
 * state reaches the next test. Each test starts payments with pay, builds the activity the SDK
 * asked for with build, then pumps the main looper through await or settle until a Got callback
 * reaches its expected number of calls.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.func.PaymentListActivity;
import com.branelin.sdk.purchase.func.PaymentListPopup;
import com.branelin.sdk.purchase.func.PaymentManager;
import com.branelin.sdk.purchase.google.GooglePayActivity;
import com.lorritia.zdice.UnityPlayerActivity;
import com.lorritia.zdice.wxapi.WXEntryActivity;
import com.nearme.game.sdk.GameCenterSDK;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import sdkserver.PaymentRoutes;
import sdkserver.SdkServer;
import support.Running;

/** Payment jobs from the running game screen with a signed-in device account. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Static because JUnit makes a new instance per test, so the cp ids stay unique across the
     * whole run.
     */
    private static int orders;
    private UnityPlayerActivity screen;
    /**
     * One shared manager for every test, which is why release must destroy it each time.
     */
    private final BranelinSDKPaymentManager payment = BranelinSDKPaymentManager.getInstance();

    /** What a callback got: a value or an error. */
    static class Got<T> implements BranelinSDKCallback<T>, BranelinSDKPaymentCallback, RestoreSubscriptionListener,
            BranelinSDKUnconsumedItemUpdatedCallback, BranelinSDKSubscriptionItemUpdatedCallback {
        /**
         * Volatile so await, polling on the test thread, sees writes from whichever thread
         * delivers the callback.
         */
        volatile Object value;
        volatile BranelinSDKError error;
        /**
         * Counts every kind of callback, so await can wait for the second or later update on a
         * listener that fires repeatedly.
         */
        volatile int calls;

        public void success(T result) { value = result; calls++; }
        public void failure(BranelinSDKError e) { error = e; calls++; }
        /**
         * The payment info is kept as the value; tests read getSdkOrderID from it to match the
         * server order.
         */
        public void paymentProcessing(BranelinSDKPaymentInfo info) { value = info; calls++; }
        public void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError e) { value = info; error = e; calls++; }
        public void restoreSuccess() { value = "success"; calls++; }
        public void restoreFailed(BranelinSDKError e) { error = e; calls++; }
        public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> items) { value = items; calls++; }
        public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> items) { value = items; calls++; }
    }

    @Before
    public void signedIn() throws Exception {
        Running.server();
        // Arguments are id, display name, price, currency and type; itemDetailsListTheCatalog
        // reads vip back as VIP, 499, "2".
        PaymentRoutes.addCatalogItem("gem", "Gems", 99, "USD", "1");
        PaymentRoutes.addCatalogItem("vip", "VIP", 499, "USD", "2");
        // The activity is built first because init, login and payment init all take it.
        screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Running.sdkInit(screen);
        Running.deviceLogin(screen);
        payment.SDKPaymentInit(screen);
        // lastStarted empties the started-activity queue, so later checks in the tests only see
        // starts made after setup.
        Intent recheck = lastStarted();
        assertEquals(GooglePayActivity.class.getName(), recheck.getComponent().getClassName());
        assertTrue(recheck.getBooleanExtra("isFromInit", false));
    }

    @After
    public void release() throws Exception {
        // Undoes popupChooserAndRecycle, which switches the chooser to a popup.
        PaymentManager.useSdkActivity = true;
        payment.destroy();
        // what Google still holds, and a paid answer no payment took, would carry into the next test
        final BillingClient google = BillingClient.newBuilder(screen).build();
        PurchasesResponseListener consume = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    google.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult consumed, String token) {
                                }
                            });
                }
            }
        };
        google.queryPurchasesAsync(BillingClient.SkuType.INAPP, consume);
        google.queryPurchasesAsync(BillingClient.SkuType.SUBS, consume);
        // The five pay entry points each keep a static paidOnce flag; resetting it drops a paid
        // answer armed by a test but never used.
        for (Class<?> stand : new Class<?>[]{BillingClient.class, PayTask.class, WXAPIFactory.class, GameCenterSDK.class, VivoUnionSDK.class}) {
            Running.setStatic(stand, "paidOnce", false);
        }
    }

    /** Runs the main looper and waits (real and looper time) until the callback was called n times. */
    private static void await(Got<?> got, int calls) throws InterruptedException {
        // At most 400 rounds of 250 ms looper time and 15 ms real sleep, about 100 s of looper
        // time and 6 s real; the sleep gives server replies on other threads time to arrive before
        // the next idle runs what they posted. The final assertEquals also fails if more calls
        // than expected had arrived.
        for (int i = 0; i < 400 && got.calls < calls; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(15);
        }
        assertEquals(calls, got.calls);
    }

    /** Lets replies and posted work land when nothing is awaited. */
    private static void settle() throws InterruptedException {
        // Always the full 40 rounds, 10 s of looper time and 0.6 s of sleep, for checks that
        // something did not happen or for views to fill in.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(15);
        }
    }

    private Intent lastStarted() {
        Intent last = null;
        // getNextStartedActivity removes each intent it returns, so this both finds the newest
        // start and empties the queue; null when nothing was started.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    /** Starts a payment of the item under the cp order id; returns its callback. */
    private Got<Object> pay(String item, String cpOrderId) {
        Got<Object> got = new Got<>();
        // Only item and cp order id vary between payments; the other constructor arguments are the
        // same for every call.
        payment.startPayment(new BranelinSDKPaymentInfo(item, cpOrderId, 0L, null, "Hero", "c1", "S1", "s1"), got);
        return got;
    }

    /** The activity the last start asked for, once the SDK started it. */
    private Activity build(Class<? extends Activity> type) throws InterruptedException {
        Intent intent = null;
        // Polls until the newest start targets type; a round with no new start keeps the intent
        // seen earlier, so a start is not lost between rounds.
        for (int i = 0; i < 400 && (intent == null || !intent.getComponent().getClassName().equals(type.getName())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(15);
            Intent next = lastStarted();
            intent = next == null ? intent : next;
        }
        // Only the case where nothing was started at all is caught here.
        assertNotNull(intent);
        // Building with the SDK's own intent gives the activity the extras the SDK put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String cp() {
        // Pre-increment, so the first id is cp-1.
        return "cp-" + (++orders);
    }

    @Test
    public void itemDetailsListTheCatalog() throws Exception {
        Got<List<BranelinSDKPaymentItemDetails>> got = new Got<>();
        // Ids not in the catalog are dropped: asking for vip and unknown yields one item.
        payment.fetchPaymentItemDetails(new String[]{"vip", "unknown"}, got);
        await(got, 1);
        List<?> items = (List<?>) got.value;
        assertEquals(1, items.size());
        BranelinSDKPaymentItemDetails vip = (BranelinSDKPaymentItemDetails) items.get(0);
        assertEquals("VIP", vip.getDisplayName());
        assertEquals(499, vip.getPrice());
        assertEquals("2", vip.getType());

        // With the server reset and a null id array, the callback must get failure with client
        // code 10014 rather than a list.
        SdkServer.reset();
        Got<List<BranelinSDKPaymentItemDetails>> empty = new Got<>();
        payment.fetchPaymentItemDetails(null, empty);
        await(empty, 1);
        assertEquals(10014, empty.error.getClientCode());
        assertEquals("purchaseGetCatalogItemsIsNullError", empty.error.getClientMessage());
    }

    @Test
    public void paidGooglePaymentIsListedUntilConsumed() throws Exception {
        Got<Object> updates = new Got<>();
        payment.setUnconsumedItemUpdatedListener(null, updates);
        String cp = cp();
        // The server order is marked paid and BillingClient is armed to answer paid, so both sides
        // agree and the purchase is validated and listed as unconsumed.
        PaymentRoutes.markPaid(cp);
        BillingClient.answerPaidOnce();
        Got<Object> got = pay("gem", cp);
        build(GooglePayActivity.class);
        await(got, 1);
        // The server's game_order_id is the SDK order id that both the payment callback and the
        // unconsumed listener report.
        String orderId = PaymentRoutes.order(cp).getString("game_order_id");
        assertEquals(orderId, ((BranelinSDKPaymentInfo) got.value).getSdkOrderID());
        await(updates, 1);
        assertEquals(orderId, ((BranelinSDKPurchasedItem) ((List<?>) updates.value).get(0)).getSdkOrderID());

        Got<List<BranelinSDKPurchasedItem>> unconsumed = new Got<>();
        payment.fetchUnconsumedPurchasedItems(null, unconsumed);
        await(unconsumed, 1);
        assertEquals(1, ((List<?>) unconsumed.value).size());

        // Consuming fires the unconsumed listener a second time with an empty list and sets
        // consume_state to 1 on the server, while fetchAllPurchasedItems still lists the purchase
        // as consumed.
        payment.consumePurchase(orderId);
        await(updates, 2);
        assertTrue(((List<?>) updates.value).isEmpty());
        assertEquals(1, PaymentRoutes.order(cp).getInt("consume_state"));
        Got<List<BranelinSDKPurchasedItem>> all = new Got<>();
        payment.fetchAllPurchasedItems(null, all);
        await(all, 1);
        assertEquals(1, ((BranelinSDKPurchasedItem) ((List<?>) all.value).get(0)).getConsumeState());

        // An unknown order id must not fire the listener: after settle the call count is still 2.
        payment.consumePurchase("GO-unknown");
        settle();
        assertEquals(2, updates.calls);
    }

    @Test
    public void unpaidGooglePaymentFails() throws Exception {
        // Without an armed paid answer, GooglePayActivity reports a cancel: client code 2, message
        // cancel.
        Got<Object> canceled = pay("gem", cp());
        build(GooglePayActivity.class);
        await(canceled, 1);
        assertEquals(2, canceled.error.getClientCode());
        assertEquals("cancel", canceled.error.getClientMessage());

        // Google answers paid but the server order was never marked, so receipt validation fails
        // with domain code 1022, after three requests had reached validateGooglePlayReceipt.
        BillingClient.answerPaidOnce();
        String cp = cp();
        Got<Object> unmarked = pay("gem", cp);
        build(GooglePayActivity.class);
        await(unmarked, 1);
        assertEquals("validateGooglePayReceiptNetworkError", unmarked.error.getClientMessage());
        assertEquals(1022, unmarked.error.getDomainCode());
        assertEquals(3, SdkServer.count("validateGooglePlayReceipt"));

        // the next payment init re-checks the purchase Google still holds
        Got<Object> updates = new Got<>();
        payment.setUnconsumedItemUpdatedListener(null, updates);
        // The order is marked paid only now, so the re-check at the next payment init validates
        // the purchase that failed above and reports it to the listener.
        PaymentRoutes.markPaid(cp);
        payment.SDKPaymentInit(screen);
        build(GooglePayActivity.class);
        await(updates, 1);
        assertEquals(PaymentRoutes.order(cp).getString("game_order_id"),
                ((BranelinSDKPurchasedItem) ((List<?>) updates.value).get(0)).getSdkOrderID());
    }

    @Test
    public void chooserListsServerMethods() throws Exception {
        // Two methods from the server give two rows, read from the second child of the content
        // view.
        PaymentRoutes.setPaymentMethods("ALI_PAY", "GOOGLE_PLAY_STORE");
        Got<Object> backed = pay("gem", cp());
        Activity chooser = build(PaymentListActivity.class);
        settle();
        ViewGroup rows = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(2, rows.getChildCount());
        // Backing out of the chooser cancels the payment with client code 2.
        chooser.onBackPressed();
        await(backed, 1);
        assertEquals(2, backed.error.getClientCode());

        pay("gem", cp());
        chooser = build(PaymentListActivity.class);
        settle();
        rows = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(1);
        // The second row, for the second method GOOGLE_PLAY_STORE, finishes the chooser and starts
        // GooglePayActivity.
        rows.getChildAt(1).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(GooglePayActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void popupChooserAndRecycle() throws Exception {
        // With useSdkActivity false the chooser appears as PaymentListPopup instead of an
        // activity, and waitToRecycle must close it.
        PaymentManager.useSdkActivity = false;
        PaymentRoutes.setPaymentMethods("ALI_PAY", "GOOGLE_PLAY_STORE");
        pay("gem", cp());
        settle();
        assertTrue(PaymentListPopup.getInstance().isShowing());
        payment.waitToRecycle();
        settle();
        assertFalse(PaymentListPopup.getInstance().isShowing());
    }

    @Test
    public void paymentMistakes() throws Exception {
        // Without the session-token header the payment-methods request fails with domain code 1,
        // and fetching unconsumed items fails with client code 10014 and the same domain code.
        com.base.network.HeaderManager.getInstance().removeHeader("session-token");
        Got<Object> anonymous = pay("gem", cp());
        await(anonymous, 1);
        assertEquals("purchaseGetPaymentMethodsNetworkError", anonymous.error.getClientMessage());
        assertEquals(1, anonymous.error.getDomainCode());
        Got<List<BranelinSDKPurchasedItem>> items = new Got<>();
        payment.fetchUnconsumedPurchasedItems(null, items);
        await(items, 1);
        assertEquals(10014, items.error.getClientCode());
        assertEquals(1, items.error.getDomainCode());

        // An item missing from the catalog fails with client code 10031.
        Got<Object> missing = pay("nothing", cp());
        await(missing, 1);
        assertEquals(10031, missing.error.getClientCode());

        // After destroy the manager has no context, so a payment fails at once with client code 4,
        // contextEmpty.
        payment.destroy();
        Got<Object> released = pay("gem", cp());
        await(released, 1);
        assertEquals(4, released.error.getClientCode());
        assertEquals("contextEmpty", released.error.getClientMessage());
    }

    @Test
    public void paidSubscriptionIsRestored() throws Exception {
        Got<Object> updates = new Got<>();
        // A paid vip purchase fires the subscription listener once and is then listed with state 1
        // under its server order id.
        payment.setSubscriptionItemUpdatedListener(null, updates);
        String cp = cp();
        PaymentRoutes.markPaid(cp);
        BillingClient.answerPaidOnce();
        Got<Object> got = pay("vip", cp);
        build(GooglePayActivity.class);
        await(got, 1);
        await(updates, 1);
        String orderId = PaymentRoutes.order(cp).getString("game_order_id");
        Got<List<BranelinSDKSubscriptionItem>> subscriptions = new Got<>();
        payment.fetchAllPurchasedSubscriptionItems(null, subscriptions);
        await(subscriptions, 1);
        BranelinSDKSubscriptionItem item = (BranelinSDKSubscriptionItem) ((List<?>) subscriptions.value).get(0);
        assertEquals(orderId, item.getSdkOrderID());
        assertEquals(1, item.getState());

        Got<Object> restored = new Got<>();
        // Restoring goes through GooglePayActivity again, answers restoreSuccess and fires the
        // subscription listener a second time with the same order.
        payment.restoreSubscription(restored);
        build(GooglePayActivity.class);
        await(restored, 1);
        assertEquals("success", restored.value);
        await(updates, 2);
        assertEquals(orderId, ((BranelinSDKSubscriptionItem) ((List<?>) updates.value).get(0)).getSdkOrderID());

        // Once the server is reset it no longer knows the receipt, so restore fails with
        // querySubscriptionByReceiptNetworkError.
        SdkServer.reset();
        Got<Object> unknown = new Got<>();
        payment.restoreSubscription(unknown);
        build(GooglePayActivity.class);
        await(unknown, 1);
        assertEquals("querySubscriptionByReceiptNetworkError", unknown.error.getClientMessage());
    }

    @Test
    public void aliPayAndWeChatPay() throws Exception {
        // No build step for AliPay: the payment completes without an activity the test must
        // create, unlike WeChat below, whose answer comes through WXEntryActivity.
        PaymentRoutes.setPaymentMethods("ALI_PAY");
        String cp = cp();
        PaymentRoutes.markPaid(cp);
        PayTask.answerPaidOnce();
        Got<Object> paid = pay("gem", cp);
        await(paid, 1);
        assertEquals(PaymentRoutes.order(cp).getString("game_order_id"), ((BranelinSDKPaymentInfo) paid.value).getSdkOrderID());

        // PayTask answers paid but the order is unmarked, so validation fails with domain code
        // 1022.
        PayTask.answerPaidOnce();
        Got<Object> unmarked = pay("gem", cp());
        await(unmarked, 1);
        assertEquals("validateAliPayReceiptNetworkError", unmarked.error.getClientMessage());
        assertEquals(1022, unmarked.error.getDomainCode());

        PaymentRoutes.setPaymentMethods("WECHAT_PAY");
        cp = cp();
        PaymentRoutes.markPaid(cp);
        WXAPIFactory.answerPaidOnce();
        paid = pay("gem", cp);
        build(WXEntryActivity.class);
        await(paid, 1);
        assertEquals(PaymentRoutes.order(cp).getString("game_order_id"), ((BranelinSDKPaymentInfo) paid.value).getSdkOrderID());
        // Without an armed paid answer WXEntryActivity reports a cancel: client code 2, domain
        // code -2.
        Got<Object> canceled = pay("gem", cp());
        build(WXEntryActivity.class);
        await(canceled, 1);
        assertEquals(2, canceled.error.getClientCode());
        assertEquals(-2, canceled.error.getDomainCode());
    }

    @Test
    public void oppoAndVivoPayWhateverTheMethod() throws Exception {
        // Running.distributor returns the previous value, so finally restores it even when an
        // assertion fails. No payment methods are set: these distributors pay through their own
        // SDK either way.
        String saved = Running.distributor("OPPO");
        try {
            String cp = cp();
            PaymentRoutes.markPaid(cp);
            GameCenterSDK.answerPaidOnce();
            Got<Object> paid = pay("gem", cp);
            await(paid, 1);
            assertEquals(PaymentRoutes.order(cp).getString("game_order_id"), ((BranelinSDKPaymentInfo) paid.value).getSdkOrderID());
            // An OPPO payment without a paid answer fails with client code 2 and domain code 1004.
            Got<Object> unpaid = pay("gem", cp());
            await(unpaid, 1);
            assertEquals(2, unpaid.error.getClientCode());
            assertEquals(1004, unpaid.error.getDomainCode());

            Running.distributor("VIVO");
            cp = cp();
            PaymentRoutes.markPaid(cp);
            VivoUnionSDK.answerPaidOnce();
            paid = pay("gem", cp);
            await(paid, 1);
            assertEquals(PaymentRoutes.order(cp).getString("game_order_id"), ((BranelinSDKPaymentInfo) paid.value).getSdkOrderID());
            // Vivo answers paid for an unmarked order, so server validation fails.
            VivoUnionSDK.answerPaidOnce();
            Got<Object> unmarked = pay("gem", cp());
            await(unmarked, 1);
            assertEquals("validateVivoPayReceiptNetworkError", unmarked.error.getClientMessage());
        } finally {
            Running.distributor(saved);
        }
    }
}
