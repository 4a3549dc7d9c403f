/*
 * Parses the payment parameters the server returns from JSON into two read-only strings.
 */
package com.branelin.sdk.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters the server gives for one payment: its payment id and the pay SDK's order text.
 */
public class BranelinSDKPaymentParams {
    private String paymentId;
    private String payInfo;

    public BranelinSDKPaymentParams(JSONObject jsonObject) throws JSONException {
        paymentId = jsonObject.getString("payment_id");
        // An absent pay_info does not throw because optString is used, unlike a missing
        // payment_id.
        payInfo = jsonObject.optString("pay_info");
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
