/*
 * Fetches the payment methods for an order and lets the user pick one. The picker is either an SDK
 * activity or the overlay popup, chosen by the static useSdkActivity flag. requestPaymentMethods()
 * shows loading and starts the fetch. On the main thread it then skips the picker when exactly one
 * method comes back, or shows the list otherwise. The singleton keeps the callback and order ID of
 * the latest request and passes them to whichever picker opens. The start, success and failure of
 * each fetch are logged as SDK events.
 */
package com.branelin.sdk.purchase.func;

import android.annotation.SuppressLint;
import android.content.Context;

import com.base.util.ThreadUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.PaymentMethodsFetcher;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentManager {
    //选择支付渠道弹窗的形式：true 用SupereraSDK自带的Activity，false 用悬浮窗
    public static boolean useSdkActivity = true;

    /**
     * onPaymentMethodsResult reports how the fetch went. onPaymentMethodSelected gives the method
     * to pay with, either the user's pick or the only one returned.
     */
    public interface PaymentMethodCallback {
        void onPaymentMethodsResult(boolean ok, BranelinSDKError errorInfo);

        void onPaymentMethodSelected(String gameOrderID, BranelinSDKPaymentMethods method);
    }

    /**
     * This field and gameOrderId are overwritten by every request, so the latest request's values
     * are used.
     */
    private PaymentMethodCallback callback;
    private String gameOrderId;

    private static class PaymentManagerHolder {
        @SuppressLint("StaticFieldLeak")
        static PaymentManager instance = new PaymentManager();
    }

    public static PaymentManager getInstance() {
        return PaymentManagerHolder.instance;
    }

    private PaymentManager() {

    }

    /**
     * Must run before the popup path is used, because showLoading() and showPaymentMethods() on
     * the popup need the views built by attach().
     */
    public void init(Context context) {
        PaymentListPopup.getInstance().attach(context);
    }

    public void requestPaymentMethods(final Context context, final BranelinSDKPaymentItemDetails details,
                                      final BranelinSDKPaymentInfo paymentInfo,
                                      final PaymentMethodCallback callback) {
        this.callback = callback;
        if (!useSdkActivity) {
            PaymentListPopup.getInstance().showLoading();
        } else {
            PaymentListActivity.showLoading(context);
        }
        PaymentMethodsFetcher fetcher = new PaymentMethodsFetcher();
        // Price and item type must be decimal integer strings. If not, parsing these arguments
        // throws NumberFormatException after loading has been shown and before the fetch is
        // called.
        fetcher.requestPaymentMethods(
                new PaymentMethodsFetcher.PaymentMethodsCallback() {
                    @Override
                    public void onSuccess(final String gameOrderId, final List<BranelinSDKPaymentMethods> methods) {
                        // Stored before posting to the main thread, because showPaymentMethods()
                        // reads the field rather than a parameter.
                        PaymentManager.this.gameOrderId = gameOrderId;
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPaymentMethodsResult(true, null);
                                // With exactly one method, both pickers are closed and that method
                                // is selected at once. Success is reported first. An empty list
                                // goes to the picker like any other count.
                                if (methods.size() == 1) {
                                    PaymentListPopup.getInstance().hide();
                                    PaymentListActivity.close();
                                    callback.onPaymentMethodSelected(gameOrderId, methods.get(0));
                                } else {
                                    showPaymentMethods(context, details, methods);
                                }
                            }
                        });
                        BranelinSDKEvents.logSDKInfo("SDK_getPaymentMethodsSuc", new HashMap<String, String>() {{
                            put("gameOrderID", gameOrderId);
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                    }

                    @Override
                    public void onError(final BranelinSDKError e) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closes whichever picker is open before reporting the error.
                                PaymentListPopup.getInstance().hide();
                                PaymentListActivity.close();
                                callback.onPaymentMethodsResult(false, e);
                            }
                        });
                        BranelinSDKEvents.logSDKError("SDK_getPaymentMethodsFailed",
                                new HashMap<String, String>() {{
                                    put("itemID", paymentInfo.getItemID());
                                }}, e,
                                new BranelinSDKModuleInfo("sdk", "purchase"));
                    }
                }, paymentInfo.getSdkOrderID(),
                paymentInfo.getCpOrderID(), paymentInfo.getItemID(),
                Long.parseLong(paymentInfo.getPrice()),
                paymentInfo.getCurrency(),
                Integer.parseInt(details.getType()),
                paymentInfo.getCharacterName(),
                paymentInfo.getCharacterID(),
                paymentInfo.getServerID(),
                paymentInfo.getServerName(),
                null);
        BranelinSDKEvents.logSDKInfo("SDK_startGetPaymentMethodsNetwork", new HashMap<String, String>() {{
            put("itemID", paymentInfo.getItemID());
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    private void showPaymentMethods(Context context, BranelinSDKPaymentItemDetails details,
                                    List<BranelinSDKPaymentMethods> list) {
        if (useSdkActivity) {
            // The activity path needs the list typed as an ArrayList.
            PaymentListActivity.showPaymentMethods(context, details, gameOrderId, (ArrayList<BranelinSDKPaymentMethods>) list, callback);
        } else {
            PaymentListPopup.getInstance().showPaymentMethods(context, gameOrderId, list, callback);
        }
    }

    static int dpToPx(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 90dp at density
        // 2.75 gives 247.5 + 0.5 = 248.
        return (int) (dp * density + 0.5f);
    }


}
