/*
 * Extends the shared payment parameters with two extra values read from the same JSON object that
 * the base constructor receives.
 */
package com.branelin.sdk.purchase.oppo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Oppo pay parameters: the amount in cents and the product name.
 */
public class OppoPaymentParams extends BranelinSDKPaymentParams {
    private int amount;
    private String productName;

    /**
     * Both keys are required: getString throws JSONException when product_name is missing, and
     * getInt does the same when amount is missing or cannot be read as an int, so construction
     * fails rather than leaving defaults.
     */
    public OppoPaymentParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        amount = jsonObject.getInt("amount");
        productName = jsonObject.getString("product_name");
    }

    public int getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }
}
