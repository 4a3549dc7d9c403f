/*
 * Both fields start as false and null and can still be set after construction, unlike the final
 * fields of subclasses such as the email request.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

/**
 * Common part of the login requests: whether the server may create an account, and the active code.
 */
public class LoginRequest implements IPublic {

    private boolean createAccount;
    private String activeCode;

    public boolean isCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(boolean createAccount) {
        this.createAccount = createAccount;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }
}
