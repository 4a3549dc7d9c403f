/*
 * Defines only the listener through which a subscription lookup reports either the loaded
 * subscription items or an error.
 */
package com.branelin.sdk.purchase.google;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import java.util.List;

/**
 * Callback of the Google Play subscription restore.
 */
public class GoogleSubsHelper {
    public interface SubsListener {
        void onSubsLoaded(List<BranelinSDKSubscriptionItem> subscriptionItems);

        void onSubsFailed(BranelinSDKError error);
    }
}
