/*
 * Shows payment methods in a full-screen overlay window that is added straight to the
 * WindowManager. The overlay has a dimmed backdrop, a centered spinner and a white list pinned to
 * the bottom. attach() must run first, because it builds the window parameters and every view once
 * and all later calls reuse them. showLoading() puts the overlay in the window with the spinner
 * showing, then showPaymentMethods() fills the list, hides the spinner and adds the list over it.
 * Tapping an item, or the backdrop once the list is up, calls hide(); an item tap then reports the
 * chosen method to the callback.
 */
package com.branelin.sdk.purchase.func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.branelin.sdk.R;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;

import java.util.List;

/**
 * Process-wide singleton, so one overlay and one set of views are shared by every caller.
 */
public class PaymentListPopup {

    /**
     * Holder idiom: the JVM initializes this class, and so builds the instance, on the first
     * getInstance() call.
     */
    private static class PaymentListPopupHolder {
        @SuppressLint("StaticFieldLeak")
        static PaymentListPopup instance = new PaymentListPopup();
    }

    private PaymentListPopup() {
    }

    public static PaymentListPopup getInstance() {
        return PaymentListPopupHolder.instance;
    }

    /**
     * This field and layoutParams are set by attach() and read by showLoading() and hide().
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout overlay;
    private LinearLayout listContainer;
    private ProgressBar progressBar;
    /**
     * True from showPaymentMethods() until hide(). While false, a tap on the backdrop does
     * nothing.
     */
    private boolean visible;

    @SuppressLint("RtlHardcoded")
    public void attach(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // An Activity context gets an application window. Any other context falls back to an
        // overlay window type, which from API 26 on is the only one open to apps.
        if (context instanceof Activity) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window takes no key focus, so key events go to the window behind it. Touches outside
        // its bounds would pass through, but MATCH_PARENT below makes it fill the screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        overlay = new FrameLayout(context);
        // Semi-transparent black: the leading 0x60 is the alpha out of 0xFF.
        overlay.setBackgroundColor(Color.parseColor("#60000000"));
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While only the spinner shows, the clickable backdrop still consumes the tap, so
                // the app behind gets no touch and nothing closes.
                if (visible) {
                    hide();
                }
            }
        });

        FrameLayout.LayoutParams progressBarLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarLp.gravity = Gravity.CENTER;
        // Uses the Holo light spinner style from API 21 on and the default style below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressBar = new ProgressBar(context, null, 0,
                    android.R.style.Widget_Holo_Light_ProgressBar);
        else
            progressBar = new ProgressBar(context);
        // The spinner is the overlay's first child, and showPaymentMethods() later adds the list
        // above it.
        overlay.addView(progressBar, progressBarLp);

        // The list is built here but not added to the overlay. showPaymentMethods() adds it and
        // hide() removes it.
        listContainer = new LinearLayout(context);
        listContainer.setBackgroundColor(Color.WHITE);
        listContainer.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Only adds the list to the overlay and doesn't add the overlay to the window, so it is
     * visible only after showLoading() has attached it.
     */
    public void showPaymentMethods(Context context, String gameOrderId,
                                   List<BranelinSDKPaymentMethods> list,
                                   final PaymentManager.PaymentMethodCallback callback) {
        // Clears the items from any earlier call, so each call rebuilds the list from scratch.
        listContainer.removeAllViews();
        for (final BranelinSDKPaymentMethods paymentMethod : list) {
            // Passing overlay as the parent lets the item's root layout attributes resolve.
            // attachToRoot is false, so the item is added later to listContainer.
            View item = LayoutInflater.from(context).inflate(
                    R.layout.branelin_payment_list_item, overlay, false);
            ImageView iv_logo = item.findViewById(R.id.iv_logo);
            TextView tv_title = item.findViewById(R.id.tv_title);
            TextView tv_des = item.findViewById(R.id.tv_des);
            ImageView iv_recommend = item.findViewById(R.id.iv_recommend);
            // Only WeChat items get the recommend badge.
            if (TextUtils.equals(paymentMethod.getType(), "WECHAT_PAY")
                    || TextUtils.equals(paymentMethod.getType(), "WEB_WECHAT_PAY")) {
                Drawable drawable = ResourcesCompat
                        .getDrawable(context.getResources(),
                                R.drawable.branelin_wechatpay_logo, null);
                iv_logo.setImageDrawable(drawable);
                tv_title.setText(context.getResources().getString(R.string.branelin_wechat_pay_item_title));
                tv_des.setText(context.getResources().getString(R.string.branelin_wechat_pay_item_description));
                Drawable recommendBg = ResourcesCompat
                        .getDrawable(context.getResources(),
                                R.drawable.branelin_bg_recommend, null);
                iv_recommend.setImageDrawable(recommendBg);
            } else if (TextUtils.equals(paymentMethod.getType(), "ALI_PAY")
                    || TextUtils.equals(paymentMethod.getType(), "WEB_ALI_PAY")) {
                Drawable drawable = ResourcesCompat
                        .getDrawable(context.getResources(),
                                R.drawable.branelin_alipay_logo, null);
                iv_logo.setImageDrawable(drawable);
                tv_title.setText(context.getResources().getString(R.string.branelin_ali_pay_title));
                tv_des.setText(context.getResources().getString(R.string.branelin_ali_pay_item_description));
            } else {
                ViewGroup.LayoutParams lp = iv_logo.getLayoutParams();
                lp.width = PaymentManager.dpToPx(context, 90);
                iv_logo.setLayoutParams(lp);
                Drawable drawable = ResourcesCompat
                        .getDrawable(context.getResources(),
                                R.drawable.branelin_google_pay_logo, null);
                iv_logo.setImageDrawable(drawable);
            }
            LinearLayout.LayoutParams itemLp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // WeChat items go to the top and the rest keep their order. For example, ALI_PAY,
            // WECHAT_PAY, CARD yields WECHAT_PAY, ALI_PAY, CARD.
            if (TextUtils.equals(paymentMethod.getType(), "WECHAT_PAY")
                    || TextUtils.equals(paymentMethod.getType(), "WEB_WECHAT_PAY")) {
                listContainer.addView(item, 0, itemLp);
            } else {
                listContainer.addView(item, itemLp);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the overlay before the callback runs, so the next step starts with
                    // the popup gone.
                    hide();
                    callback.onPaymentMethodSelected(gameOrderId, paymentMethod);
                }
            });
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        visible = true;
        progressBar.setVisibility(View.INVISIBLE);
        // Pinned to the bottom at wrap-content height, so the dimmed backdrop stays visible and
        // tappable above the list.
        overlay.addView(listContainer, lp);
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // Repeated calls, such as a new request while the overlay is up, only show the spinner
        // again instead of adding the view a second time.
        if (!ViewCompat.isAttachedToWindow(overlay)) {
            windowManager.addView(overlay, layoutParams);
        }
    }

    public boolean isShowing() {
        // False before attach(). True whenever the overlay is in the window, even if only the
        // spinner shows.
        return overlay != null && ViewCompat.isAttachedToWindow(overlay);
    }

    /**
     * listContainer is detached only when the overlay was attached. Otherwise it keeps its parent
     * inside overlay. Before attach() there is nothing to hide.
     */
    public void hide() {
        visible = false;
        if (isShowing()) {
            // Removes the window first, then takes the list out of the overlay so the next
            // showPaymentMethods() can add it again.
            windowManager.removeView(overlay);
            overlay.removeView(listContainer);
        }
    }

}
