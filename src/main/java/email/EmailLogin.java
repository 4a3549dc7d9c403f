/*
 * Singleton email sign-in that does no network work itself. configure stores the mode, email,
 * password and code. login and silentLogin each log an event with the isSilently flag and at once
 * succeed with an EmailAuth built from those stored values. Each EmailAuth is a snapshot, so a
 * later configure call does not change one already handed out. logout only logs its event and
 * succeeds.
 */
package email;

import android.app.Activity;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;

import account.AccountManager;

import java.util.HashMap;

/**
 * Email sign-in: hands on the email, password and code it was configured with.
 */
public class EmailLogin extends AccountManager<EmailAuth> {

    private static EmailLogin instance;

    private boolean useCode;
    private String email;
    private String password;
    private String code;

    /**
     * The first call creates the singleton; later calls overwrite the values in place.
     */
    public static void configure(boolean useCode, String email, String password, String code) {
        // Later calls reuse the instance, so every holder of getInstance sees the newest values.
        if (instance == null) {
            instance = new EmailLogin();
        }
        instance.useCode = useCode;
        instance.email = email;
        instance.password = password;
        instance.code = code;
    }

    /**
     * Returns null until configure has been called.
     */
    public static EmailLogin getInstance() {
        return instance;
    }

    @Override
    public void login(Activity context, LoginCallback<EmailAuth> callback) {
        BranelinSDKEvents.logSDKInfo("SDK_EmailLogin", new HashMap<String, Object>() {{ put("isSilently", false); }}, new BranelinSDKModuleInfo("sdk","login"));
        // With a null callback the event is still logged, but no EmailAuth is built.
        if (callback != null) {
            callback.onSuccess(new EmailAuth(useCode, email, password, code));
        }
    }

    @Override
    public void silentLogin(Activity context, LoginCallback<EmailAuth> callback) {
        BranelinSDKEvents.logSDKInfo("SDK_EmailLogin", new HashMap<String, Object>() {{ put("isSilently", true); }}, new BranelinSDKModuleInfo("sdk","login"));
        if (callback != null) {
            callback.onSuccess(new EmailAuth(useCode, email, password, code));
        }
    }

    @Override
    public void logout(Activity context, LogoutCallback callback) {
        BranelinSDKEvents.logSDKInfo("SDK_EmailLogout", new BranelinSDKModuleInfo("sdk","login"));
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
