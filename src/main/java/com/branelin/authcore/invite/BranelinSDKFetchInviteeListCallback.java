/*
 * Gets the invitee list as strings on success, or the error on failure.
 */
package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.core.info.BranelinSDKError;

import java.util.List;

public interface BranelinSDKFetchInviteeListCallback extends IPublic {
    void onSuccess(List<String> inviteeList);

    void onFail(BranelinSDKError error);
}
