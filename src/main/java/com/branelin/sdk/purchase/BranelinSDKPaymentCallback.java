/*
 * Interface a game implements to hear how a payment ended. Both outcomes hand back the payment
 * info, and a failure also carries an error.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

/**
 * Outcome of startPayment: processing once the server confirmed the payment, else failed.
 */
public interface BranelinSDKPaymentCallback extends IPublic {
    void paymentProcessing(BranelinSDKPaymentInfo paymentInfo);

    void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error);
}
