/*
 * Carries a game order id and a store item id across components as a Parcelable.
 */
package com.branelin.sdk.purchase.func;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order and store item of a Google Play payment, handed to GooglePayActivity.
 */
public class BranelinPayInfo implements Parcelable {
    private String gameOrderId;
    private String storeItemId;

    public BranelinPayInfo(String gameOrderId, String storeItemId) {
        this.gameOrderId = gameOrderId;
        this.storeItemId = storeItemId;
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them, so changing either order
     * would swap the ids on the receiving side.
     */
    protected BranelinPayInfo(Parcel in) {
        gameOrderId = in.readString();
        storeItemId = in.readString();
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    /**
     * Android needs this static CREATOR to unparcel the object, and it rebuilds the object through
     * the Parcel constructor.
     */
    public static final Creator<BranelinPayInfo> CREATOR = new Creator<BranelinPayInfo>() {
        @Override
        public BranelinPayInfo createFromParcel(Parcel in) {
            return new BranelinPayInfo(in);
        }

        @Override
        public BranelinPayInfo[] newArray(int size) {
            return new BranelinPayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameOrderId);
        dest.writeString(storeItemId);
    }
}
