/*
 * Immutable request holding the email, password and code for linking by email, and the constructor
 * checks none of them for null.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

public class LinkWithEmailRequest implements IPublic {

    private final String email;
    private final String password;
    private final String code;

    public LinkWithEmailRequest(String email, String password, String code) {
        this.email = email;
        this.password = password;
        this.code = code;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }
}
