/*
 * Wraps the token and ssoid returned by the OPPO game center as an account. It exposes the token
 * as the account token, the ssoid as the account name, and both together as a JSON payload.
 */
package oppo;

import account.Account;

import com.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoAuth extends Account {

    String token;
    String ssoid;
    
    @Override
    public Object getAccountToken() {
        return getToken();
    }

    public OppoAuth(String token, String ssoid) {
        this.token = token;
        this.ssoid = ssoid;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.oppoNet;
    }

    public String getToken() {
        return token;
    }

    @Override
    public JSONObject getPayload() {
        // A null or empty token yields a null payload rather than an empty object, so callers must
        // handle null; otherwise the ssoid is logged each time the payload is built.
        if (token == null || token.length() <= 0)
            return null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("ssoid", ssoid);
            LogUtil.e("oppo：" + ssoid);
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

        return "OPPO_NET_AUTH";
    }
}
