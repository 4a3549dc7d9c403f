/*
 * Reports whether restoring subscriptions succeeded, with an error on failure.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface RestoreSubscriptionListener extends IPublic {
    void restoreSuccess();

    void restoreFailed(BranelinSDKError error);
}
