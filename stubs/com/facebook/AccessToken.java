// Stand-in for Facebook's access token: a successful login makes the local user's token current; it never expires.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /**
     * Always false here; Facebook's token compares its expiry date with the current time.
     */
    public boolean isExpired() {
        return false;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
