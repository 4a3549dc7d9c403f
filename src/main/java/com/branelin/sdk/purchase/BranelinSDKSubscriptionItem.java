/*
 * Parses one subscription from an element of the purchased-items response into read-only fields.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid subscription; state 1 is active, 0 ended. Times are in milliseconds.
 */
public class BranelinSDKSubscriptionItem implements IPublic {
    private String itemID;
    private String sdkOrderID;
    private long validTime;
    private long invalidTime;
    private int state;

    /**
     * Every key is required, so one missing field throws and fails the fetcher's whole parse with
     * 10014.
     */
    public BranelinSDKSubscriptionItem(JSONObject jsonObject) throws JSONException {
        itemID = jsonObject.getString("item_id");
        // The SDK order id is read from the game_order_id key, as for purchased items.
        sdkOrderID = jsonObject.getString("game_order_id");
        validTime = jsonObject.getLong("valid_time");
        invalidTime = jsonObject.getLong("invalid_time");
        state = jsonObject.getInt("state");
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getState() {
        return state;
    }
}
