/*
 * Keeps one token and code in a static instance and answers login, silent login and logout at
 * once, with no network step. configure must run before getInstance, which returns null until
 * then. Each login logs an event, then hands the callback a new MobileAuth built from the token
 * and code current at that moment.
 */
package mobile;

import android.app.Activity;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;

import account.AccountManager;

import java.util.HashMap;

public class MobileLogin extends AccountManager<MobileAuth> {
    /**
     * A second call overwrites the token and code in place, so later logins see the new values
     * while MobileAuth objects made earlier keep the old ones.
     */
    public static void configure(String token, String code) {
        if (instance == null) {
            instance = new MobileLogin(token, code);
        } else {
            instance.token = token;
            instance.code = code;
        }
    }
    private static MobileLogin instance;

    private String token;
    private String code;

    private MobileLogin(String token, String code) {
        this.token = token;
        this.code = code;
    }

    public static MobileLogin getInstance() {
        return instance;
    }

    @Override
    public void login(Activity context, LoginCallback<MobileAuth> callback) {
        BranelinSDKEvents.logSDKInfo("SDK_MobileLogin", new HashMap<String, Object>() {{ put("isSilently", false); }}, new BranelinSDKModuleInfo("sdk","login"));
        if (callback != null) {
            callback.onSuccess(new MobileAuth(token, code));
        }
    }

    @Override
    public void silentLogin(Activity context, LoginCallback<MobileAuth> callback) {
        BranelinSDKEvents.logSDKInfo("SDK_MobileLogin", new HashMap<String, Object>() {{ put("isSilently", true); }}, new BranelinSDKModuleInfo("sdk","login"));
        if (callback != null) {
            callback.onSuccess(new MobileAuth(token, code));
        }

    }

    @Override
    public void logout(Activity context, LogoutCallback callback) {
        BranelinSDKEvents.logSDKInfo("SDK_MobileLogout", new BranelinSDKModuleInfo("sdk","login"));
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
