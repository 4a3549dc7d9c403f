/*
 * Parses one purchased item from an element of the purchased-items response. Its fields are fixed
 * after construction.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid in-app item; consume state 0 is unconsumed, 1 consumed. Times are in milliseconds, 0 when
 * none.
 */
public class BranelinSDKPurchasedItem implements IPublic {
    private String itemID;
    private String sdkOrderID;
    private long purchaseDate;
    private long consumeDate;
    private int consumeState;

    /**
     * All five keys are required, and a missing one throws JSONException, which the fetcher turns
     * into 10014 for the whole list.
     */
    public BranelinSDKPurchasedItem(JSONObject jsonObject) throws JSONException {
        itemID = jsonObject.getString("item_id");
        // The SDK order id is read from the game_order_id key.
        sdkOrderID = jsonObject.getString("game_order_id");
        purchaseDate = jsonObject.getLong("purchase_time");
        consumeDate = jsonObject.getLong("consume_time");
        consumeState = jsonObject.getInt("consume_state");
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public long getConsumeDate() {
        return consumeDate;
    }

    public int getConsumeState() {
        return consumeState;
    }
}
