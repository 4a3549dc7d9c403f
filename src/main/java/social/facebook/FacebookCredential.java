package social.facebook;

import com.facebook.AccessToken;
import com.facebook.Profile;

import account.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a Facebook access token. The nickname and the account id are read from the process-wide
 * current Profile, which FacebookLogin sets after its Graph request; without one both are null.
 */
public class FacebookCredential extends Account {

    private AccessToken token = null;
    String userId = null;


    @Override
    public Object getAccountToken() {
        return getToken();
    }

    public FacebookCredential(AccessToken accessToken) {
        token = accessToken;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.facebook;
    }

    public String getToken() {
        return token.getToken();
    }


    /**
     * With no token this returns an empty object, not null.
     */
    @Override
    public JSONObject getPayload() {
        JSONObject payload = new JSONObject();
        if (token != null) {
            payload = new JSONObject();
            try {
                payload.put("user_token", token.getToken());
                payload.put("nickname", getAccountId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return payload;
    }

    /**
     * Returns the token's user id.
     */
    @Override
    public String getAccountName() {

        return token.getUserId();
    }

    @Override
    public String getAccountId() {
        Profile profile = Profile.getCurrentProfile();
        return profile == null ? null : profile.getName();

    }

    @Override
    public String getAuthType() {
        return "FACEBOOK_AUTH";
    }
}
