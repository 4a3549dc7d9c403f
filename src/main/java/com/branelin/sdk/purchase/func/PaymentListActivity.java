/*
 * Shows a loading screen for a payment, then a list of methods the user taps to pick one. Callers
 * drive it through static methods that share static state. showLoading resets that state and
 * starts the activity. showPaymentMethods stores the order, methods and callback and renders them
 * if the screen exists. close ends the screen. The methods may arrive before or after onCreate, so
 * both paths can render the rows. A row tap and back each clear the callback before reporting, so
 * only one of them reaches the caller.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseActivity;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.ArrayList;

/**
 * The payment method chooser as a screen: a spinner while the methods load, then one row per
 * method at the bottom. Like GooglePayActivity it takes its arguments from static fields.
 */
public class PaymentListActivity extends BaseActivity {
    /**
     * The live instance between onCreate and onDestroy, and null otherwise. close and
     * showPaymentMethods act on it directly.
     */
    private static PaymentListActivity current;
    /** Started but not created yet; a close() meanwhile makes onCreate finish. */
    private static boolean starting;
    /**
     * Set by close() while the screen is starting, and checked once in onCreate.
     */
    private static boolean closeRequested;
    private static String gameOrderId;
    private static ArrayList<BranelinSDKPaymentMethods> methods;
    private static PaymentManager.PaymentMethodCallback callback;

    /**
     * Clears the methods and callback of any earlier payment so old rows are not shown. Call it
     * before showPaymentMethods, because it would discard what that method stored.
     */
    public static void showLoading(Context context) {
        methods = null;
        callback = null;
        starting = true;
        closeRequested = false;
        Intent intent = new Intent(context, PaymentListActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Three cases: a live screen finishes now, a started but uncreated one is marked to finish in
     * onCreate, and otherwise nothing happens.
     */
    public static void close() {
        if (current != null) {
            current.finish();
        } else if (starting) {
            closeRequested = true;
        }
    }

    public static void showPaymentMethods(Context context, BranelinSDKPaymentItemDetails details, String gameOrderId,
                                          ArrayList<BranelinSDKPaymentMethods> list,
                                          PaymentManager.PaymentMethodCallback callback) {
        PaymentListActivity.gameOrderId = gameOrderId;
        PaymentListActivity.methods = list;
        PaymentListActivity.callback = callback;
        // If the screen is not created yet, only the fields are stored, and onCreate renders them
        // later.
        if (current != null) {
            current.showRows();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.branelin_activity_loading_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting window ends here whether or not a close request is honored.
        starting = false;
        if (closeRequested) {
            finish();
            return;
        }
        // Registered only after the close check, so a screen finished early never becomes current.
        current = this;
        if (methods != null) {
            showRows();
        }
    }

    private void showRows() {
        // Hides the spinner. The rows are then added as a new view over the content instead of
        // replacing the loaded layout.
        findViewById(R.id.pb_loading).setVisibility(View.GONE);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (final BranelinSDKPaymentMethods method : methods) {
            View row = LayoutInflater.from(this).inflate(R.layout.branelin_payment_list_item, list, false);
            ((TextView) row.findViewById(R.id.tv_title)).setText(method.getDisplayName());
            ((TextView) row.findViewById(R.id.tv_des)).setText(method.getFormattedPrice());
            // Any type other than the four WeChat and Alipay values falls back to the Google Pay
            // logo, so an unknown type string still shows that logo.
            int logo = R.drawable.branelin_google_pay_logo;
            if (TextUtils.equals(method.getType(), "WECHAT_PAY") || TextUtils.equals(method.getType(), "WEB_WECHAT_PAY")) {
                logo = R.drawable.branelin_wechatpay_logo;
            } else if (TextUtils.equals(method.getType(), "ALI_PAY") || TextUtils.equals(method.getType(), "WEB_ALI_PAY")) {
                logo = R.drawable.branelin_alipay_logo;
            }
            ((ImageView) row.findViewById(R.id.iv_logo)).setImageResource(logo);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is taken and cleared before the screen finishes, so a later
                    // back press finds null and does not also report a cancel.
                    PaymentManager.PaymentMethodCallback selected = callback;
                    callback = null;
                    finish();
                    selected.onPaymentMethodSelected(gameOrderId, method);
                }
            });
            list.addView(row);
        }
        // Bottom gravity with a wrap-content height pins the list to the bottom edge at its
        // natural height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        ((ViewGroup) findViewById(android.R.id.content)).addView(list, lp);
    }

    /** Back is ignored while the methods load; with the rows shown it cancels the payment. */
    @Override
    public void onBackPressed() {
        // A null callback means either the methods have not arrived or a row was already chosen,
        // so back does nothing.
        if (callback != null) {
            PaymentManager.PaymentMethodCallback canceled = callback;
            callback = null;
            finish();
            // Cancel is reported as code 2 in the client domain after the screen starts finishing.
            canceled.onPaymentMethodsResult(false, BranelinSDKError.newBuilder(2)
                    .setMessage("cancel")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears current only if it still points here, so a newer instance created before this one
        // is destroyed keeps its slot.
        if (current == this) {
            current = null;
        }
    }
}
