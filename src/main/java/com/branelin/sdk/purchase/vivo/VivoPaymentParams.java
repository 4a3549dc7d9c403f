/*
 * Extends the shared payment parameters with three extra values, each kept as a string exactly as
 * the JSON carries it.
 */
package com.branelin.sdk.purchase.vivo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vivo pay parameters: the amount, the product name and the server's signature.
 */
public class VivoPaymentParams extends BranelinSDKPaymentParams {
    private String orderAmount;
    private String productName;
    private String vivoSignature;

    /**
     * All three keys are required, so a missing one makes getString throw JSONException and no
     * partial object is built. Unlike the Oppo amount, order_amount stays a string and is never
     * parsed here.
     */
    public VivoPaymentParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        orderAmount = jsonObject.getString("order_amount");
        productName = jsonObject.getString("product_name");
        vivoSignature = jsonObject.getString("vivo_signature");
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductName() {
        return productName;
    }

    public String getVivoSignature() {
        return vivoSignature;
    }
}
