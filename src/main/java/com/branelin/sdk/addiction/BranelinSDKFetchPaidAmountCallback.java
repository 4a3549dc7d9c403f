/*
 * Receives the paid amount fetch outcome: the amount as an unparsed string, or an error.
 */
package com.branelin.sdk.addiction;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKFetchPaidAmountCallback extends IPublic {
    void onSuccess(String amount);

    void onFail(BranelinSDKError error);
}
