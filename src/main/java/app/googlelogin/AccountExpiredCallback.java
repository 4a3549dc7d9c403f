/*
 * Reports a 10016 "lastGoogleAcccountExpired" client error to the stored login callback, whatever
 * the outcome of the logout it listens to.
 */
package app.googlelogin;

import account.AccountManager;
import com.branelin.core.info.BranelinSDKError;

class AccountExpiredCallback implements AccountManager.LogoutCallback {
    final GoogleLoginManager manager;
    final AccountManager.LoginCallback callback;

    AccountExpiredCallback(GoogleLoginManager manager, AccountManager.LoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onError(BranelinSDKError.newBuilder(10016).setMessage("lastGoogleAcccountExpired").setDomain("SDKErrorDomainSDKClient").build());
        }
    }

    /**
     * The logout's own error is not passed on; the login side gets the same expired-account error
     * as after a successful logout.
     */
    @Override
    public void onError(BranelinSDKError error) {
        if (callback != null) {
            callback.onError(BranelinSDKError.newBuilder(10016).setMessage("lastGoogleAcccountExpired").setDomain("SDKErrorDomainSDKClient").build());
        }
    }
}
