/*
 * Groups the pay-flow listener interfaces. The result listener reports success, or a failure with
 * an error.
 */
package com.branelin.sdk.purchase.func;

import com.branelin.core.info.BranelinSDKError;

/**
 * Callbacks of the pay flows.
 */
public class PayCallbacks {
    public interface PayResultListener {
        void onPaySuccess();

        void onPayFailed(BranelinSDKError error);
    }
}
