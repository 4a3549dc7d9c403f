/*
 * Describes one way to pay for an item. It is filled either from a server JSON object or from a
 * Parcel, so it can be passed between Android components. The JSON form carries common price and
 * display fields, plus an action whose type decides which extra parameters are read. The parcel
 * form writes and reads all ten fields in one fixed order.
 */
package com.branelin.sdk.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

public class BranelinSDKPaymentMethods implements Parcelable, IPublic {
    private String displayName;
    private String currency;
    private int price;
    private String formattedPrice;
    private int sn;
    private String type;
    private String url;
    private String payload;
    private String storeItemId;
    private String payAppPackageName;

    /**
     * display_name, currency, price, formatted_price, sn, action.type and action.params.payload
     * are required, and a missing key makes the org.json getters throw JSONException. For example,
     * action {"type":"WEB","params":{"payload":"p","url":"u"}} sets url to "u" and leaves
     * storeItemId and payAppPackageName null.
     */
    public BranelinSDKPaymentMethods(JSONObject jsonObject) throws JSONException {
        displayName = jsonObject.getString("display_name");
        currency = jsonObject.getString("currency");
        // getInt also accepts a numeric string such as "199", and a fractional number is truncated
        // toward zero.
        price = jsonObject.getInt("price");
        formattedPrice = jsonObject.getString("formatted_price");
        sn = jsonObject.getInt("sn");
        JSONObject action = jsonObject.getJSONObject("action");
        type = action.getString("type");
        JSONObject params = action.getJSONObject("params");
        payload = params.getString("payload");

        // The comparison is case-sensitive. Any other type, including "web", reads neither branch
        // and leaves url, storeItemId and payAppPackageName null.
        if (type.equals("WEB")) {
            url = params.getString("url");
        } else if (type.equals("GOOGLE_PLAY_STORE")) {
            storeItemId = params.getString("store_item_id");
            payAppPackageName = params.getString("pay_app_package_name");
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public void setStoreItemId(String storeItemId) {
        this.storeItemId = storeItemId;
    }

    public String getPayAppPackageName() {
        return payAppPackageName;
    }

    public void setPayAppPackageName(String payAppPackageName) {
        this.payAppPackageName = payAppPackageName;
    }


    /**
     * Android uses this to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<BranelinSDKPaymentMethods> CREATOR = new Creator<BranelinSDKPaymentMethods>() {
        @Override
        public BranelinSDKPaymentMethods createFromParcel(Parcel in) {
            return new BranelinSDKPaymentMethods(in);
        }

        @Override
        public BranelinSDKPaymentMethods[] newArray(int size) {
            return new BranelinSDKPaymentMethods[size];
        }
    };
    /**
     * Must read fields in exactly the order writeToParcel writes them; a mismatch shifts every
     * later value into the wrong field. Fields that were null are written as null and read back as
     * null.
     */
    protected BranelinSDKPaymentMethods(Parcel in) {
        displayName = in.readString();
        currency = in.readString();
        price = in.readInt();
        formattedPrice = in.readString();
        sn = in.readInt();
        type = in.readString();
        url = in.readString();
        payload = in.readString();
        storeItemId = in.readString();
        payAppPackageName = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(currency);
        dest.writeInt(price);
        dest.writeString(formattedPrice);
        dest.writeInt(sn);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(payload);
        dest.writeString(storeItemId);
        dest.writeString(payAppPackageName);
    }

    @Override
    public String toString() {
        // The output includes payload and url along with the display fields.
        return "BranelinSDKPaymentMethods{" +
                "displayName='" + displayName + '\'' +
                ", currency='" + currency + '\'' +
                ", price=" + price +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", sn=" + sn +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", payload='" + payload + '\'' +
                ", storeItemId='" + storeItemId + '\'' +
                ", payAppPackageName='" + payAppPackageName + '\'' +
                '}';
    }
}
