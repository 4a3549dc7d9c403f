/*
 * Receives an updated list of unconsumed purchased items in a single call.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import java.util.List;

public interface BranelinSDKUnconsumedItemUpdatedCallback extends IPublic {
    void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> unconsumedItems);
}
