/*
 * The phone number and the code are both fixed at construction, on top of the mutable common
 * settings.
 */
package com.branelin.authcore.info;

public class LoginWithMobileRequest extends LoginRequest {

    private final String phoneNumber;
    private final String code;

    public LoginWithMobileRequest(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCode() {
        return code;
    }
}
