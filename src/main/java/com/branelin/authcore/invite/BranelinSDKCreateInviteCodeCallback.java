/*
 * Gets the new invite code on success, or the error on failure.
 */
package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKCreateInviteCodeCallback extends IPublic {
    void onSuccess(String inviteCode);

    void onFail(BranelinSDKError error);
}
