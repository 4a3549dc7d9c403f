/*
 * Wraps the login reply's JSON object, which fromJson only accepts when both the game_account_id
 * and session_token keys are present. Getters read through opt calls, so a missing field gives "",
 * and a missing relogin_info or link_accounts acts as empty. Linked accounts live in the
 * link_accounts array as objects with type, id and nickname. addLinkedAccount edits that array in
 * place, and the methods touching it share the instance lock with toJson, which hands out a copy
 * so callers cannot change the wrapped data.
 */
package session;

import account.Account;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the server's login reply: game account id, session token, last login time, linked
 * accounts and the relogin info.
 */
public class LoginResult {

    private final JSONObject data;

    private LoginResult(JSONObject data) {
        this.data = data;
    }

    /**
     * Returns null when the text is not a JSON object or lacks the account id or session token.
     */
    public static LoginResult fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(json);
            // Only key presence is checked: e.g. {"game_account_id":"1"} without a token gives
            // null, while empty values pass.
            if (!data.has("game_account_id") || !data.has("session_token")) {
                return null;
            }
            return new LoginResult(data);
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized JSONObject toJson() {
        try {
            // Round-tripping through text makes a deep copy; a JSONException from reparsing is
            // rethrown unchecked.
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAccountId() {
        return data.optString("game_account_id");
    }

    public String getSessionToken() {
        return data.optString("session_token");
    }

    public String getAccountName() {
        return getReloginInfo().getAccountName();
    }

    public String getSummary() {
        return "account " + getAccountId() + " via " + getReloginInfo().getAccountType();
    }

    public boolean hasAccountType(Account.AccountType type) {
        for (Entry entry : getEntries()) {
            // Types come from AccountType.fromName on each entry's type text, and enum identity
            // decides the match.
            if (entry.getAccount() == type) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean hasAccountId(String id) {
        JSONArray accounts = linkedAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            // Matches on the stored id text, which addLinkedAccount fills with the account name.
            if (account != null && account.optString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    public ReloginInfo getReloginInfo() {
        JSONObject info = data.optJSONObject("relogin_info");
        // A missing relogin_info gives a wrapper over an empty object, so its getters return ""
        // instead of throwing.
        return new ReloginInfo(info == null ? new JSONObject() : info);
    }

    /**
     * Adds the account to the linked accounts unless its type and id are there already.
     */
    public synchronized void addLinkedAccount(Account account) {
        JSONArray accounts = linkedAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject linked = accounts.optJSONObject(i);
            // Duplicates are judged by type name and account name together, e.g. the same email
            // under another type is still added.
            if (linked != null && linked.optString("type").equals(account.getTypeName())
                    && linked.optString("id").equals(account.getAccountName())) {
                return;
            }
        }
        JSONObject payload = account.getPayload();
        try {
            accounts.put(new JSONObject()
                    .put("type", account.getTypeName())
                    .put("id", account.getAccountName())
                    .put("nickname", payload == null ? "" : payload.optString("nickname")));
            // Needed when link_accounts was absent, because linkedAccounts then returned a fresh
            // array that is not yet in data.
            data.put("link_accounts", accounts);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<Entry> getEntries() {
        List<Entry> entries = new ArrayList<>();
        JSONArray accounts = linkedAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account != null) {
                entries.add(new Entry(Account.AccountType.fromName(account.optString("type")), account.optString("nickname")));
            }
        }
        return entries;
    }

    private JSONArray linkedAccounts() {
        JSONArray accounts = data.optJSONArray("link_accounts");
        // A fresh empty array is not stored, so readers see no change and writers must put it
        // back.
        return accounts == null ? new JSONArray() : accounts;
    }

    public static class ReloginInfo {
        private final JSONObject info;

        ReloginInfo(JSONObject info) {
            this.info = info;
        }

        public Account.AccountType getAccountType() {
            return Account.AccountType.fromName(info.optString("type"));
        }

        public String getReloginToken() {
            return info.optString("relogin_token");
        }

        public String getAccountName() {
            return info.optString("id");
        }
    }

    public static class Entry {
        private final Account.AccountType account;
        private final String nickName;

        Entry(Account.AccountType account, String nickName) {
            this.account = account;
            this.nickName = nickName;
        }

        public Account.AccountType getAccount() {
            return account;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
