/*
 * Gets the invitor id on success, or the error on failure.
 */
package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKUploadInviteCodeCallback extends IPublic {
    void onSuccess(String invitorId);

    void onFail(BranelinSDKError error);
}
