/*
 * Sells the game's items through whichever pay route the app's distributor or the chosen method
 * allows, using one shared instance. A payment runs as a chain of callbacks: startPayment fetches
 * the catalog, moves to the main thread and asks PaymentManager for a method; pay then picks OPPO,
 * VIVO, Google Play, Alipay, WeChat or a web page. Each route fetches pay parameters from the
 * server, runs the pay SDK and passes the SDK's receipt to a server validator, whose outcome flows
 * through Validation into one result listener. On success the game gets paymentProcessing and a
 * fresh item list through the update listeners. init must run before payments or restores, because
 * they fail with code 4 while context is null, and release clears that state again.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.AliPayReceiptValidator;
import com.branelin.sdk.commond.task.ConsumePurchaseTask;
import com.branelin.sdk.commond.task.OppoPayReceiptValidator;
import com.branelin.sdk.commond.task.PaymentCatalogFetcher;
import com.branelin.sdk.commond.task.PaymentParamsFetcher;
import com.branelin.sdk.commond.task.PurchasedItemsFetcher;
import com.branelin.sdk.commond.task.VivoReceiptValidator;
import com.branelin.sdk.commond.task.WeChatReceiptValidator;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.google.GooglePayActivity;
import com.branelin.sdk.purchase.google.GoogleSubsHelper;
import com.branelin.sdk.purchase.oppo.OppoPaymentParams;
import com.branelin.sdk.purchase.vivo.VivoPaymentParams;
import com.branelin.sdk.purchase.vivo.VivoPurchase;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.util.IntentHelper;

/**
 * Runs the payment jobs behind BranelinSDKPaymentManager: catalog, method chooser, the pay flow of
 * the chosen method or distributor, server validation, consume and the purchased item lists.
 * Results reach the game on the main thread. The item type arguments are not used.
 */
public class PurchaseDelegate {
    /**
     * Created lazily and kept for the whole process, so the context and listeners stored by init
     * and the setters are seen by every later call.
     */
    private static PurchaseDelegate instance;
    /** The WeChat payment waiting for its answer, which WeChat hands to wxapi.WXEntryActivity. */
    public static IWXAPIEventHandler weChatPayHandler;
    /**
     * Set by init and cleared by release. While it is null, startPayment and restoreSubscription
     * fail with code 4, and the Alipay and VIVO routes also need it to be an Activity.
     */
    private Context context;
    /**
     * Each setter call replaces the stored listener. While it is null, updates after a payment, a
     * consume or the init re-check are dropped.
     */
    private BranelinSDKUnconsumedItemUpdatedCallback unconsumedListener;
    private BranelinSDKSubscriptionItemUpdatedCallback subscriptionListener;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized PurchaseDelegate getInstance() {
        if (instance == null) {
            instance = new PurchaseDelegate();
        }
        return instance;
    }

    /**
     * Keeps the game's activity, builds the chooser overlay and, on Google Play, re-checks owned
     * purchases that were paid but not yet validated.
     */
    public void init(Context context) {
        // Stored first, so the chooser setup and every later call read the same context.
        this.context = context;
        PaymentManager.getInstance().init(context);
        String distributor = BranelinSDKCore.getAppDistributor(context);
        // Apps from the OPPO and VIVO distributors have no Google billing. The arguments null pay
        // info, in-app and from-init put GooglePayFlow into its mode that re-checks owned
        // purchases.
        if (!"OPPO".equals(distributor) && !"VIVO".equals(distributor)) {
            GooglePayActivity.startPayment(context, null, true, true, new PayCallbacks.PayResultListener() {
                @Override
                public void onPaySuccess() {
                    // A success here means at least one owned purchase was validated and consumed,
                    // so the unconsumed in-app list is sent again.
                    notifyItemsUpdated(false);
                }

                @Override
                public void onPayFailed(BranelinSDKError error) {
                    // An init failure is only logged; the game gets no callback.
                    LogUtil.e("PurchaseDelegate: owned purchases not validated " + error);
                }
            });
        }
    }

    public void setUnconsumedItemUpdatedListener(String itemType, BranelinSDKUnconsumedItemUpdatedCallback listener) {
        unconsumedListener = listener;
    }

    public void setSubscriptionItemUpdatedListener(String itemType, BranelinSDKSubscriptionItemUpdatedCallback listener) {
        subscriptionListener = listener;
    }

    public void restoreSubscription(final RestoreSubscriptionListener listener) {
        // This failure is reported straight away on the caller's thread, not posted to the main
        // thread as the other results are.
        if (context == null) {
            listener.restoreFailed(error(4, "contextEmpty", 0));
            return;
        }
        // The Google flow delivers both outcomes on the main thread.
        GooglePayActivity.startSubscriptions(context, new GoogleSubsHelper.SubsListener() {
            @Override
            public void onSubsLoaded(List<BranelinSDKSubscriptionItem> subscriptionItems) {
                // restoreSuccess comes first, then the same list goes to the subscription update
                // listener if one is set.
                listener.restoreSuccess();
                if (subscriptionListener != null) {
                    subscriptionListener.subscriptionItemUpdated(subscriptionItems);
                }
            }

            @Override
            public void onSubsFailed(BranelinSDKError error) {
                listener.restoreFailed(error);
            }
        });
    }

    /** A null product list asks for the whole catalog; ids the catalog lacks are skipped. */
    public void fetchPaymentItemDetails(final String[] products, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> listener) {
        // The catalog is fetched again on every call; nothing is cached here.
        new PaymentCatalogFetcher().fetchCatalog(new PaymentCatalogFetcher.CatalogCallback() {
            @Override
            public void onSuccess(List<BranelinSDKPaymentItemDetails> paymentItemDetails) {
                List<BranelinSDKPaymentItemDetails> found = new ArrayList<>();
                for (BranelinSDKPaymentItemDetails details : paymentItemDetails) {
                    // The result keeps catalog order, not request order, and a repeated id in
                    // products still yields one entry. For example, products {"a","x"} against
                    // catalog [a, b] gives [a].
                    if (products == null || Arrays.asList(products).contains(details.getItemID())) {
                        found.add(details);
                    }
                }
                // An empty match list is reported as a success, not as an error.
                post(listener, found, null);
            }

            @Override
            public void onError(BranelinSDKError error) {
                post(listener, null, error);
            }
        });
    }

    public void fetchUnconsumedPurchasedItems(String skuType, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        // Passing no subscription listener sends the result down the in-app branch; true filters
        // it to unconsumed items.
        fetchPurchasedItems(listener, null, true);
    }

    public void fetchAllPurchasedItems(String skuType, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        fetchPurchasedItems(listener, null, false);
    }

    public void fetchAllPurchasedSubscriptionItems(String skuType, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> listener) {
        fetchPurchasedItems(null, listener, false);
    }

    /** One request for both lists; the one asked for goes to its listener. */
    private void fetchPurchasedItems(final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> itemsListener,
                                     final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> subscriptionsListener,
                                     final boolean unconsumedOnly) {
        new PurchasedItemsFetcher().fetchPurchasedItems(new PurchasedItemsFetcher.PurchasedItemsCallback() {
            @Override
            public void onSuccess(List<BranelinSDKPurchasedItem> items, List<BranelinSDKSubscriptionItem> subscriptions) {
                // Which listener is non-null picks the branch, and each caller passes exactly one
                // of them.
                if (subscriptionsListener != null) {
                    post(subscriptionsListener, subscriptions, null);
                } else {
                    // For example, items with consume states [0, 1, 0] give a two-item unconsumed
                    // list.
                    post(itemsListener, unconsumedOnly ? unconsumed(items) : items, null);
                }
            }

            @Override
            public void onError(BranelinSDKError error) {
                if (subscriptionsListener != null) {
                    post(subscriptionsListener, null, error);
                } else {
                    post(itemsListener, null, error);
                }
            }
        });
    }

    /**
     * Keeps the items whose consume state is 0, in their original order; an empty input gives an
     * empty list.
     */
    private static List<BranelinSDKPurchasedItem> unconsumed(List<BranelinSDKPurchasedItem> items) {
        List<BranelinSDKPurchasedItem> unconsumed = new ArrayList<>();
        for (BranelinSDKPurchasedItem item : items) {
            if (item.getConsumeState() == 0) {
                unconsumed.add(item);
            }
        }
        return unconsumed;
    }

    /** The SDK order id names the purchase; once the server consumed it the lists are sent anew. */
    public void consumePurchase(final String purchaseToken) {
        // The only outcome that reaches the game is the refreshed list on success; a failure is
        // only logged.
        new ConsumePurchaseTask().consumePurchase(purchaseToken, new ConsumePurchaseTask.ConsumeCallback() {
            @Override
            public void onSuccess() {
                // false makes notifyItemsUpdated send the unconsumed in-app list.
                notifyItemsUpdated(false);
            }

            @Override
            public void onFailure(BranelinSDKError error) {
                LogUtil.e("consumePurchase " + purchaseToken + " failed: " + error);
            }
        });
    }

    public void startPayment(final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback callback) {
        // Unlike the restore check, this failure goes through failed, so it is posted to the main
        // thread.
        if (context == null) {
            failed(paymentInfo, callback, error(4, "contextEmpty", 0));
            return;
        }
        new PaymentCatalogFetcher().fetchCatalog(new PaymentCatalogFetcher.CatalogCallback() {
            @Override
            public void onSuccess(List<BranelinSDKPaymentItemDetails> paymentItemDetails) {
                BranelinSDKPaymentItemDetails found = null;
                for (BranelinSDKPaymentItemDetails details : paymentItemDetails) {
                    // The first catalog entry with an equal id is used. If no entry matches, the
                    // payment ends with 10031 before any chooser is shown.
                    if (details.getItemID().equals(paymentInfo.getItemID())) {
                        found = details;
                        break;
                    }
                }
                if (found == null) {
                    failed(paymentInfo, callback, error(10031, "purchaseItemNotFound", 0));
                    return;
                }
                final BranelinSDKPaymentItemDetails details = found;
                // Moves to the main thread so the method request and its chooser run there,
                // whatever thread the catalog answer arrived on.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        requestPaymentMethods(details, paymentInfo, callback);
                    }
                });
            }

            @Override
            public void onError(BranelinSDKError error) {
                failed(paymentInfo, callback, error);
            }
        });
    }

    private void requestPaymentMethods(final BranelinSDKPaymentItemDetails details, final BranelinSDKPaymentInfo paymentInfo,
                                       final BranelinSDKPaymentCallback callback) {
        PaymentManager.getInstance().requestPaymentMethods(context, details, paymentInfo, new PaymentManager.PaymentMethodCallback() {
            @Override
            public void onPaymentMethodsResult(boolean ok, BranelinSDKError errorInfo) {
                // An ok result needs nothing here; the payment goes on only when
                // onPaymentMethodSelected is called.
                if (!ok) {
                    failed(paymentInfo, callback, errorInfo);
                }
            }

            @Override
            public void onPaymentMethodSelected(String gameOrderID, BranelinSDKPaymentMethods method) {
                // The chooser's order id is written into the caller's paymentInfo. The parameter
                // requests and the Google flow send it on, and the same object comes back in
                // paymentProcessing or paymentFailed.
                paymentInfo.setSdkOrderID(gameOrderID);
                pay(details, paymentInfo, method, callback);
            }
        });
    }

    /** The distributor's pay SDK first, whatever the method; else the method's own flow. */
    private void pay(BranelinSDKPaymentItemDetails details, final BranelinSDKPaymentInfo paymentInfo,
                     BranelinSDKPaymentMethods method, final BranelinSDKPaymentCallback callback) {
        // Type "2" marks a subscription. It selects SUBS billing on Google Play and decides which
        // list notifyItemsUpdated sends.
        final boolean subscription = "2".equals(details.getType());
        String type = method.getType();
        // One listener serves every route. Success posts paymentProcessing to the main thread and
        // refreshes the lists; failure posts paymentFailed.
        PayCallbacks.PayResultListener result = new PayCallbacks.PayResultListener() {
            @Override
            public void onPaySuccess() {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The game is told the payment is processing. Owned items reach it through
                        // the update listeners that follow.
                        callback.paymentProcessing(paymentInfo);
                    }
                });
                notifyItemsUpdated(subscription);
            }

            @Override
            public void onPayFailed(BranelinSDKError error) {
                failed(paymentInfo, callback, error);
            }
        };
        // The distributor is checked before the method type, so OPPO and VIVO builds use their own
        // pay SDK whatever method was chosen.
        String distributor = BranelinSDKCore.getAppDistributor(context);
        if ("OPPO".equals(distributor)) {
            payByOppo(paymentInfo, method, result);
        } else if ("VIVO".equals(distributor)) {
            payByVivo(paymentInfo, method, result);
        } else if (TextUtils.equals(type, "GOOGLE_PLAY_STORE")) {
            // !subscription selects in-app billing with consume, and false marks this as a payment
            // rather than the init re-check, so failures reach result.
            GooglePayActivity.startPayment(context, new BranelinPayInfo(paymentInfo.getSdkOrderID(), method.getStoreItemId()),
                    !subscription, false, result);
        } else if (TextUtils.equals(type, "ALI_PAY") || TextUtils.equals(type, "WEB_ALI_PAY")) {
            payByAli(paymentInfo, method, result);
        } else if (TextUtils.equals(type, "WECHAT_PAY") || TextUtils.equals(type, "WEB_WECHAT_PAY")) {
            payByWeChat(paymentInfo, method, result);
        } else if (TextUtils.equals(type, "WEB")) {
            // The method's URL is opened in whatever app handles it. Success is reported right
            // after the launch, so paymentProcessing follows with no payment confirmed by this
            // code.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(method.getUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentHelper.startActivitySafely(context, intent);
            result.onPaySuccess();
        } else {
            // A method type matching no route is reported as 10031 purchaseItemNotFound.
            result.onPayFailed(error(10031, "purchaseItemNotFound", 0));
        }
    }

    private void payByAli(BranelinSDKPaymentInfo paymentInfo, BranelinSDKPaymentMethods method,
                          final PayCallbacks.PayResultListener result) {
        // PayTask needs an Activity. The check runs before the parameter request, so a wrong
        // context sends nothing to the server.
        if (!(context instanceof Activity)) {
            result.onPayFailed(error(4, "contextNotActivity:" + context.getClass().getName(), 0));
            return;
        }
        // An empty platform name is used for both Alipay and WeChat, unlike the distributor
        // routes.
        requestParams("", paymentInfo, method, new PaymentParamsFetcher.PaymentParamsCallback() {
            @Override
            public void onSuccess(BranelinSDKPaymentParams paymentParams) {
                // payV2 waits until Alipay returns. It runs on the thread of the parameter
                // callback, which requestParams says is not the main thread.
                Map<String, String> answer = new PayTask((Activity) context).payV2(paymentParams.getPayInfo(), true);
                String status = answer.get("resultStatus");
                // Any status other than 9000 fails; 6001 is passed as the canceled case. For
                // example, status "4000" gives 10034 with domain code 4000.
                if (!"9000".equals(status)) {
                    result.onPayFailed(payError("6001".equals(status), status));
                    return;
                }
                String tradeNo;
                try {
                    // trade_no is read from the JSON nested in the result. Bad JSON or a missing
                    // key fails as 10034, with the status as domain code.
                    tradeNo = new JSONObject(answer.get("result")).getJSONObject("alipay_trade_app_pay_response")
                            .getString("trade_no");
                } catch (Exception e) {
                    result.onPayFailed(payError(false, status));
                    return;
                }
                // The server checks the trade number against the payment id, and Validation passes
                // its outcome to result.
                new AliPayReceiptValidator().validateReceipt(new Validation(result), tradeNo, paymentParams.getPaymentId());
            }

            @Override
            public void onError(BranelinSDKError error) {
                result.onPayFailed(error);
            }
        });
    }

    private void payByWeChat(BranelinSDKPaymentInfo paymentInfo, BranelinSDKPaymentMethods method,
                             final PayCallbacks.PayResultListener result) {
        requestParams("", paymentInfo, method, new PaymentParamsFetcher.PaymentParamsCallback() {
            @Override
            public void onSuccess(final BranelinSDKPaymentParams paymentParams) {
                // All seven keys must be in the server's pay info. If any is missing, the payment
                // fails as 10034 with domain code 0, because the null code does not parse.
                final PayReq request = new PayReq();
                try {
                    JSONObject payInfo = new JSONObject(paymentParams.getPayInfo());
                    request.appId = payInfo.getString("appid");
                    request.partnerId = payInfo.getString("partnerid");
                    request.prepayId = payInfo.getString("prepayid");
                    request.packageValue = payInfo.getString("package");
                    request.nonceStr = payInfo.getString("noncestr");
                    request.timeStamp = payInfo.getString("timestamp");
                    request.sign = payInfo.getString("sign");
                } catch (Exception e) {
                    result.onPayFailed(payError(false, null));
                    return;
                }
                // The WeChat API is created and called on the main thread.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The app id comes from the server's parameters and is registered again
                        // for every payment.
                        IWXAPI api = WXAPIFactory.createWXAPI(context, request.appId, false);
                        api.registerApp(request.appId);
                        // The static handler is set before sendReq, so it is in place when WeChat
                        // answers. A later WeChat payment replaces it, so only the newest payment
                        // gets an answer.
                        weChatPayHandler = new IWXAPIEventHandler() {
                            @Override
                            public void onReq(BaseReq req) {
                            }

                            @Override
                            public void onResp(BaseResp resp) {
                                // A cancel by the user becomes code 2; any other non-OK code
                                // becomes 10034, with WeChat's code as domain code.
                                if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                                    result.onPayFailed(payError(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL,
                                            String.valueOf(resp.errCode)));
                                    return;
                                }
                                // The answer is cast to PayResp, and its prepay id is sent with
                                // the payment id to the server for checking.
                                new WeChatReceiptValidator().validate(new Validation(result), paymentParams.getPaymentId(),
                                        ((PayResp) resp).prepayId);
                            }
                        };
                        api.sendReq(request);
                    }
                });
            }

            @Override
            public void onError(BranelinSDKError error) {
                result.onPayFailed(error);
            }
        });
    }

    private void payByOppo(final BranelinSDKPaymentInfo paymentInfo, BranelinSDKPaymentMethods method,
                           final PayCallbacks.PayResultListener result) {
        requestParams("OPPO", paymentInfo, method, new PaymentParamsFetcher.PaymentParamsCallback() {
            @Override
            public void onSuccess(BranelinSDKPaymentParams paymentParams) {
                // Relies on the OPPO fetcher answering with OppoPaymentParams.
                final OppoPaymentParams params = (OppoPaymentParams) paymentParams;
                // The OPPO order carries the server's payment id, the SDK order id and the amount.
                final PayInfo payInfo = new PayInfo(params.getPaymentId(), paymentInfo.getSdkOrderID(), params.getAmount());
                payInfo.setProductName(params.getProductName());
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // doPay is started on the main thread with the stored context.
                        GameCenterSDK.getInstance().doPay(context, payInfo, new ApiCallback() {
                            @Override
                            public void onSuccess(String transactionId) {
                                new OppoPayReceiptValidator().validateReceipt(new Validation(result), params.getPaymentId(),
                                        transactionId);
                            }

                            @Override
                            public void onFailure(String message, int code) {
                                // OPPO code 1004 is passed as the canceled case; any other code
                                // becomes 10034 with that code as domain code.
                                result.onPayFailed(payError(code == 1004, String.valueOf(code)));
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(BranelinSDKError error) {
                result.onPayFailed(error);
            }
        });
    }

    private void payByVivo(BranelinSDKPaymentInfo paymentInfo, BranelinSDKPaymentMethods method,
                           final PayCallbacks.PayResultListener result) {
        // VivoUnionSDK.pay takes an Activity, so the context is checked before the parameter
        // request.
        if (!(context instanceof Activity)) {
            result.onPayFailed(error(4, "contextNotActivity:" + context.getClass().getName(), 0));
            return;
        }
        requestParams("VIVO", paymentInfo, method, new PaymentParamsFetcher.PaymentParamsCallback() {
            @Override
            public void onSuccess(BranelinSDKPaymentParams paymentParams) {
                final VivoPaymentParams params = (VivoPaymentParams) paymentParams;
                // The account name is read from VivoPurchase at the moment of payment. The
                // signature and amount come from the server's parameters.
                final VivoPayInfo payInfo = new VivoPayInfo.Builder()
                        .setCpOrderNo(params.getPaymentId())
                        .setOrderAmount(params.getOrderAmount())
                        .setProductName(params.getProductName())
                        .setVivoSignature(params.getVivoSignature())
                        .setExtUid(VivoPurchase.accountName)
                        .build();
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VivoUnionSDK.pay((Activity) context, payInfo, new VivoPayCallback() {
                            @Override
                            public void onVivoPayResult(String transNo, boolean isSucc, String errorCode) {
                                if (!isSucc) {
                                    // Error code "-1" is passed as the canceled case. A code that
                                    // does not parse gives domain code 0.
                                    result.onPayFailed(payError("-1".equals(errorCode), errorCode));
                                    return;
                                }
                                new VivoReceiptValidator().validate(new Validation(result), params.getPaymentId(), transNo);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(BranelinSDKError error) {
                result.onPayFailed(error);
            }
        });
    }

    /** Hands a pay validator's outcome on to the pay result. */
    private static class Validation implements AliPayReceiptValidator.ValidationListener,
            OppoPayReceiptValidator.ValidationListener, WeChatReceiptValidator.ReceiptCallback,
            VivoReceiptValidator.ReceiptCallback {
        /**
         * Each payment builds its own Validation, so a late answer from a validator reaches only
         * that payment's listener.
         */
        private final PayCallbacks.PayResultListener result;

        Validation(PayCallbacks.PayResultListener result) {
            this.result = result;
        }

        @Override
        public void onSuccess() {
            result.onPaySuccess();
        }

        @Override
        public void onFailure(BranelinSDKError error) {
            result.onPayFailed(error);
        }

        /**
         * The validators name their failure callbacks differently; both names end the payment the
         * same way.
         */
        @Override
        public void onError(BranelinSDKError error) {
            result.onPayFailed(error);
        }
    }

    /** Asks the server for the pay SDK's parameters; its answer comes off the main thread. */
    private void requestParams(String platform, BranelinSDKPaymentInfo paymentInfo, BranelinSDKPaymentMethods method,
                               PaymentParamsFetcher.PaymentParamsCallback paramsCallback) {
        // The price is sent as text through String.valueOf, along with the region held by the core
        // SDK.
        new PaymentParamsFetcher(platform).requestPaymentParams(paramsCallback, paymentInfo.getSdkOrderID(),
                method.getPayload(), String.valueOf(method.getPrice()), method.getCurrency(),
                BranelinSDKCore.getInstance().getRegion());
    }

    /** Fresh lists to the update listener: subscriptions, or the unconsumed in-app items. */
    private void notifyItemsUpdated(final boolean subscription) {
        // Each notification makes a new server request; a failed request is only logged.
        new PurchasedItemsFetcher().fetchPurchasedItems(new PurchasedItemsFetcher.PurchasedItemsCallback() {
            @Override
            public void onSuccess(final List<BranelinSDKPurchasedItem> items, final List<BranelinSDKSubscriptionItem> subscriptions) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // One call updates at most one listener, chosen by the flag; if that
                        // listener is null, nothing is sent.
                        if (subscription && subscriptionListener != null) {
                            subscriptionListener.subscriptionItemUpdated(subscriptions);
                        } else if (!subscription && unconsumedListener != null) {
                            unconsumedListener.unconsumedItemUpdated(unconsumed(items));
                        }
                    }
                });
            }

            @Override
            public void onError(BranelinSDKError error) {
                LogUtil.e("PurchaseDelegate: purchased items not fetched " + error);
            }
        });
    }

    /** Closes an open chooser. */
    public void recycle() {
        // The popup is hidden only while a context is held, since init built it from that context.
        PaymentListActivity.close();
        if (context != null) {
            PaymentListPopup.getInstance().hide();
        }
    }

    public void release() {
        // After this, payments and restores fail with code 4 until init runs again.
        recycle();
        unconsumedListener = null;
        subscriptionListener = null;
        context = null;
    }

    private static BranelinSDKError error(int code, String message, int domainCode) {
        // Every error built here is in the client domain, with the code chosen by the caller.
        return BranelinSDKError.newBuilder(code)
                .setMessage(message)
                .setDomainCode(domainCode)
                .setDomain("SDKErrorDomainSDKClient")
                .build();
    }

    /** A pay SDK's answer: cancel (2) for its unpaid code, else 10034; its code is the domain code. */
    private static BranelinSDKError payError(boolean canceled, String sdkCode) {
        // The SDK's code becomes the domain code when it parses. For example, "6001" gives 6001,
        // while null or text gives 0.
        int domainCode;
        try {
            domainCode = Integer.parseInt(sdkCode);
        } catch (NumberFormatException e) {
            domainCode = 0;
        }
        return canceled ? error(2, "cancel", domainCode) : error(10034, "purchasePaySdkError", domainCode);
    }

    private static void failed(final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback callback,
                               final BranelinSDKError error) {
        // Payment failures always reach the game on the main thread, whatever thread reported
        // them.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.paymentFailed(paymentInfo, error);
            }
        });
    }

    private static <T> void post(final BranelinSDKCallback<T> listener, final T result, final BranelinSDKError error) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null error alone means success, so a null result with no error is delivered as
                // a success.
                if (error == null) {
                    listener.success(result);
                } else {
                    listener.failure(error);
                }
            }
        });
    }
}
