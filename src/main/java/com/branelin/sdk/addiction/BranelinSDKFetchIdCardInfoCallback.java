/*
 * Receives the outcome of an ID card info fetch: the parsed info on success, or an SDK error.
 */
package com.branelin.sdk.addiction;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKFetchIdCardInfoCallback extends IPublic {
    void onSuccess (BranelinSDKIdCardInfo idCardInfo);
    void onFail (BranelinSDKError err);
}
