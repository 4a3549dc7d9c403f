/*
 * Parses one catalog entry from a JSON object into read-only fields exposed by getters.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One catalog item: type "1" is an in-app item, "2" a subscription.
 */
public class BranelinSDKPaymentItemDetails implements IPublic {
    private String itemID;
    private String displayName;
    private long price;
    private String currency;
    private String formattedPrice;
    private String type;

    /**
     * Every key is read with a get method, so a missing or mistyped key throws JSONException and
     * no object is built.
     */
    public BranelinSDKPaymentItemDetails(JSONObject jsonObject) throws JSONException {
        itemID = jsonObject.getString("id");
        displayName = jsonObject.getString("display_name");
        // The price is read as a long, while formatted_price keeps the server's display text, and
        // neither is derived from the other here.
        price = jsonObject.getLong("price");
        currency = jsonObject.getString("currency");
        formattedPrice = jsonObject.getString("formatted_price");
        type = jsonObject.getString("type");
    }

    public String getItemID() {
        return itemID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getType() {
        return type;
    }
}
