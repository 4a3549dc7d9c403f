/*
 * Holds the birthday string read from a server JSON object. The constructor throws JSONException
 * when the birthday key is absent, and the fetch callback turns that into an error.
 */
package com.branelin.sdk.addiction;

import com.base.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

public class BranelinSDKIdCardInfo implements IPublic {
    private String birthday;

    public BranelinSDKIdCardInfo(JSONObject jsonObject) throws JSONException {
        birthday = jsonObject.getString("birthday");
    }

    public String getBirthday() {
        return birthday;
    }

    @Override
    public String toString() {
        return "BranelinSDKIdCardInfo{" +
                "birthday='" + birthday + '\'' +
                '}';
    }
}
