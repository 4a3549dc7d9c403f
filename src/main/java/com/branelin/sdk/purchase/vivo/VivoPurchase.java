package com.branelin.sdk.purchase.vivo;

/**
 * Vivo payment. The Vivo login keeps the signed-in username here for the pay flow.
 */
public class VivoPurchase {

    public static String accountName;
}
