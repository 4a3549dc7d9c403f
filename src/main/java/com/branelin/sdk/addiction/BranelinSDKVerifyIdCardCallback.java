/*
 * Receives the ID card verification outcome: a bare success signal, or an error.
 */
package com.branelin.sdk.addiction;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKVerifyIdCardCallback extends IPublic {
    void onSuccess();
    void onFail(BranelinSDKError err);
}
