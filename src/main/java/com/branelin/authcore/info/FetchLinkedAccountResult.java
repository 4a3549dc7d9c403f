/*
 * Carries the linked account from a fetch, set once in the constructor and read through
 * getLinkedAccount.
 */
package com.branelin.authcore.info;

import com.base.IPublic;
import com.branelin.authcore.BranelinSDKLinkedAccount;

public class FetchLinkedAccountResult implements IPublic {

    private final BranelinSDKLinkedAccount linkedAccount;

    public FetchLinkedAccountResult(BranelinSDKLinkedAccount linkedAccount) {
        this.linkedAccount = linkedAccount;
    }

    public BranelinSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }
}
