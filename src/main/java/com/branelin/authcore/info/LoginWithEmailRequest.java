/*
 * Email and password are fixed at construction, while the code starts as null and is the only
 * field here that can be set later.
 */
package com.branelin.authcore.info;

public class LoginWithEmailRequest extends LoginRequest {

    private final String email;
    private final String password;
    private String code;

    public LoginWithEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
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

    public void setCode(String code) {
        this.code = code;
    }
}
