/*
 * Read-only view of an account's type, payload, name and auth type.
 */
package account;

import org.json.JSONObject;

public interface AccountInfo {
    public Account.AccountType getAccountType();
    public JSONObject getPayload();

    public String getAccountName();
    public String getAuthType();
}
