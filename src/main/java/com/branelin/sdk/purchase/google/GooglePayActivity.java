/*
 * Runs a Google Play payment or subscription flow inside an activity that shows a loading layout.
 * Every lifecycle step and activity result is forwarded to the flow. startPayment() and
 * startSubscriptions() store their listener in a static field and launch the activity, and
 * onCreate() reads the intent extras to pick which GooglePayFlow constructor to use. When the flow
 * is done it calls onClose(), which clears both listeners and finishes. The back key is ignored.
 */
package com.branelin.sdk.purchase.google;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseActivity;
import com.branelin.sdk.purchase.func.PayCallbacks;
import com.branelin.sdk.purchase.func.PaymentFlow;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class GooglePayActivity extends BaseActivity implements PaymentFlow.PayCloseListener {
    private static final String KEY_RETURN_SUBS = "returnSubs";
    private static final String KEY_FROM_INIT = "isFromInit";
    private static final String KEY_IN_APP = "isInApp";

    /**
     * Listeners can't go into the intent, so they stay in static fields until onClose().
     */
    private static PayCallbacks.PayResultListener payListener;

    private static GoogleSubsHelper.SubsListener subsListener;

    public static void startPayment(Context context, BranelinPayInfo info, boolean isInApp, boolean isFromInit,
                                    final PayCallbacks.PayResultListener payListener) {
        GooglePayActivity.payListener = payListener;
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(KEY_FROM_INIT, isFromInit);
        intent.putExtra(KEY_IN_APP, isInApp);
        // Travels as a Parcelable and is read back in onCreate().
        intent.putExtra("payInfo", info);
        context.startActivity(intent);
    }

    public static void startSubscriptions(Context context, final GoogleSubsHelper.SubsListener subsListener) {
        GooglePayActivity.subsListener = subsListener;
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(KEY_RETURN_SUBS, true);
        context.startActivity(intent);
    }

    private PaymentFlow flow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            boolean isFromInit = intent.getBooleanExtra(KEY_FROM_INIT, false);
            boolean isInApp = intent.getBooleanExtra(KEY_IN_APP, false);

            boolean returnSubs = intent.getBooleanExtra(KEY_RETURN_SUBS, false);
            // The subscription constructor ignores payInfo and the two booleans that were read
            // above.
            if (!returnSubs)
                flow = new GooglePayFlow(info, isInApp, this, isFromInit, payListener);
            else
                flow = new GooglePayFlow(this, subsListener);
            flow.onActivityCreate(this, savedInstanceState);
            BranelinSDKEvents.logSDKInfo("GooglePayActivityCreated", new BranelinSDKModuleInfo("sdk", "purchase"));

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.branelin_activity_loading_view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        flow.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        flow.onActivityPause(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        flow.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the flow only after the base class has handled destruction.
        flow.onActivityDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽系统返回键
    }

    /**
     * Called by the flow when it is done. Both static listeners are cleared here.
     */
    @Override
    public void onClose() {
        payListener = null;
        subsListener = null;
        finish();
    }


}
