/*
 * Holds one mutable static field shared across the whole process, null until some caller assigns
 * it.
 */
package com.branelin.sdk.purchase.vivo;

/**
 * The Vivo account name of the signed-in user, sent as the payer of Vivo payments.
 */
public class VivoPurchase {
    public static String accountName;
}
