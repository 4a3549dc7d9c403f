/*
 * Account for one email sign-in, fixed at construction. getAccountType, getAuthType and the
 * payload all follow the useCode flag. The email serves as both account name and token, and the
 * account id is always null.
 */
package email;

import com.base.util.StringUtil;
import com.base.util.encrypt.MD5Util;

import account.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account built from the values handed to EmailLogin.configure: an email with its code
 * (and the password to set), or with its password.
 */
public class EmailAuth extends Account {

    private final boolean useCode;
    private final String email;
    private final String password;
    private final String code;

    EmailAuth(boolean useCode, String email, String password, String code) {
        this.useCode = useCode;
        this.email = email;
        this.password = password;
        this.code = code;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.email;
    }

    /**
     * In code mode the payload carries the code, plus the hashed password only when one is given;
     * e.g. useCode true with a blank password yields just {"code": ...}. In password mode the
     * payload always carries the hash.
     */
    @Override
    public JSONObject getPayload() {
        JSONObject payload = new JSONObject();
        try {
            if (useCode) {
                payload.put("code", code);
            }
            // The password is sent hashed the same way as a password reset, so both match.
            if (!useCode || !StringUtil.isBlank(password)) {
                payload.put("password", MD5Util.getMD5String("$" + email + "$" + password));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getAccountName() {
        return email;
    }

    @Override
    public Object getAccountToken() {
        return email;
    }

    @Override
    public String getAuthType() {
        return useCode ? AuthType.emailCodeAuth : AuthType.emailPasswordAuth;
    }
}
