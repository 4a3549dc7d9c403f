/*
 * Holds one purchase request as plain fields set through the constructor. Only the SDK order id
 * can be set later, so changing the item, price or character needs a new object.
 */
package com.branelin.sdk.purchase;

import com.base.IPublic;

/**
 * What the game asks to buy, and for whom. The SDK order id is set once the server has opened the
 * order.
 */
public class BranelinSDKPaymentInfo implements IPublic {
    private String itemID;
    private String cpOrderID;
    /**
     * Not a constructor argument, so it stays null until setSdkOrderID is called.
     */
    private String sdkOrderID;
    private long price;
    private String currency;
    private String characterName;
    private String characterID;
    private String serverName;
    private String serverID;

    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency, String characterName,
                                  String characterID, String serverName, String serverID) {
        this.itemID = itemID;
        this.cpOrderID = cpOrderID;
        this.price = price;
        this.currency = currency;
        this.characterName = characterName;
        this.characterID = characterID;
        this.serverName = serverName;
        this.serverID = serverID;
    }

    public String getItemID() {
        return itemID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    /**
     * The only mutator, because every other field is fixed at construction.
     */
    public void setSdkOrderID(String sdkOrderID) {
        this.sdkOrderID = sdkOrderID;
    }

    /**
     * The price is stored as a long but returned as its decimal string, for example 600 gives
     * "600", with no currency formatting or decimal point added.
     */
    public String getPrice() {
        return String.valueOf(price);
    }

    public String getCurrency() {
        return currency;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getCharacterID() {
        return characterID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerID() {
        return serverID;
    }
}
