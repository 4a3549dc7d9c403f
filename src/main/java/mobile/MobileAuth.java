/*
 * Carries a token and an optional code as a mobile-type account. The token serves as both the
 * account token and the account name. The code alone forms the JSON payload, and no account id is
 * given.
 */
package mobile;

import account.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAuth extends Account {

    private String token;
    private String code;

    @Override
    public Object getAccountToken() {
        return getToken();
    }

    MobileAuth(String token, String code) {
        this.token = token;
        this.code = code;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.mobile;
    }

    public String getToken() {
        return token;
    }

    @Override
    public JSONObject getPayload() {
        JSONObject jsonObject = new JSONObject();
        // With a null code the payload is an empty JSON object, never null; otherwise it is
        // {"code": code}.
        if (code != null) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("code", code);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject;
    }

    @Override
    public String getAccountName() {
        return token;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getAuthType() {
        return "MOBILE_AUTH";
    }
}
