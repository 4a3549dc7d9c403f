/*
 * Process-wide singleton for login state. The current account lives only in memory. Saving with
 * persist writes the account as JSON to the preferences, and getLastAccount parses it anew on each
 * call through LoginResult.fromJson. clear writes null to that preference but leaves the in-memory
 * current account alone.
 */
package session;

import android.content.Context;

import com.base.util.io.PreferencesUtil;

/**
 * The current account in memory and the last logged-in account saved in the preferences.
 */
public class AccountStore {

    private static final String PREF_FILE = "branelin_account";
    private static final String KEY_LAST_ACCOUNT = "last_account";

    private static final AccountStore instance = new AccountStore();

    private Context context;
    private LoginResult currentAccount;

    /**
     * Keeps the application context of a non-null argument, so a null one works afterwards.
     */
    public static AccountStore get(Context context) {
        if (context != null) {
            // The application context is kept rather than the argument itself, so the singleton
            // holds no activity.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public LoginResult getCurrentAccount() {
        return currentAccount;
    }

    /**
     * Read from the preferences on each call; null when nothing is saved or there is no context yet.
     */
    public LoginResult getLastAccount() {
        if (context == null) {
            return null;
        }
        return LoginResult.fromJson(PreferencesUtil.getString(context, PREF_FILE, KEY_LAST_ACCOUNT, null));
    }

    /**
     * Makes the account current; with persist it is also saved as the last account.
     */
    public void saveAccount(LoginResult account, boolean persist) {
        currentAccount = account;
        // Saving null, or saving without persist, only changes the current account and leaves the
        // saved one as it was.
        if (persist && account != null && context != null) {
            PreferencesUtil.putString(context, PREF_FILE, KEY_LAST_ACCOUNT, account.toJson().toString());
        }
    }

    public void clear() {
        if (context != null) {
            PreferencesUtil.putString(context, PREF_FILE, KEY_LAST_ACCOUNT, null);
        }
    }
}
