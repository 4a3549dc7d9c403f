// Stand-in for the Vivo union SDK's account callback.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String openid, String username, String authToken);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
