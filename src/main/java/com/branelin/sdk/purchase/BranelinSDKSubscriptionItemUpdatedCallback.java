/*
 * Receives an updated list of subscription items in a single call.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import java.util.List;

public interface BranelinSDKSubscriptionItemUpdatedCallback extends IPublic {
    void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> subscriptionItems);
}
