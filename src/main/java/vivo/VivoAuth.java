/*
 * Wraps a vivo auth token and username as an account. A class-wide app id, set through setAppId,
 * is shared by every instance, and the payload pairs the auth token with that app id.
 */
package vivo;

import account.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoAuth extends Account {
    /**
     * Because this field is static, setAppId changes the app id in every later payload, including
     * payloads of instances created earlier.
     */
    static String appId = "";
    @Override
    public Object getAccountToken() {
        return getAuthToken();
    }

    public static void setAppId(String appId) {
        VivoAuth.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    String authToken;
    String ssoid;
    public VivoAuth(String authToken, String ssoid) {
        this.authToken = authToken;
        this.ssoid = ssoid;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.vivoNet;
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public JSONObject getPayload() {
        // A null or empty auth token gives a null payload, not an empty object.
        if(authToken==null||authToken.length()<=0)
            return null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authtoken", authToken);
            jsonObject.put("appId",appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String getAccountName() {
        return ssoid;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getAuthType() {
        return "VIVO_NET_AUTH";
    }
}
