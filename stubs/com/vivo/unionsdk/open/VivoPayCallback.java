// Stand-in for the Vivo union SDK's VivoPayCallback: the outcome of a Vivo payment.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String transNo, boolean isSucc, String errorCode);
}
