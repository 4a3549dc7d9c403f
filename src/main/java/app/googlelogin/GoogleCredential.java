/*
 * Adapts a Google sign-in account to the Account base type, so that callers get an ID token, a
 * JSON payload and identifying strings through the shared interface. Every getter that reads the
 * wrapped account returns null when that account is null.
 */
package app.googlelogin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import account.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleCredential extends Account {

    GoogleSignInAccount account = null;

    @Override
    public Object getAccountToken() {
        return getIdToken();
    }

    public GoogleCredential(GoogleSignInAccount account) {
        this.account = account;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.googlePlayGame;
    }

    public String getIdToken() {
        if (account != null)
            return account.getIdToken();

        return null;
    }

    @Override
    public JSONObject getPayload() {
        // The payload holds id_token and nickname, and nickname comes from the display name. If
        // put throws JSONException, the trace is printed and the payload is still returned with
        // whatever keys were already set.
        if (account != null) {
            JSONObject payload = new JSONObject();

            try {
                payload.put("id_token", account.getIdToken());
                payload.put("nickname", account.getDisplayName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return payload;
        }
        return null;
    }

    @Override
    public String getAccountName() {
        if (account != null) {
            // getAccountName returns the Google account id, while getAccountId returns the display
            // name.
            return account.getId();
        }
        return null;
    }

    @Override
    public String getAccountId() {
        if (account != null) {
            return account.getDisplayName();
        }
        return null;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }

    @Override
    public String getAuthType() {
        return "GOOGLE_PLAY_GAMES_AUTH";
    }
}
