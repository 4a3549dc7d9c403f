/*
 * Declares the login contract for one kind of account. silentLogin and login report through
 * LoginCallback with the account, a cancel or an SDK error, and logout reports success or an error
 * through LogoutCallback.
 */
package account;

import android.app.Activity;

import com.branelin.core.info.BranelinSDKError;

public abstract  class AccountManager <AdditionAccount extends Account> {
    public interface LoginCallback <AdditionAccount extends Account> {
        void onSuccess(AdditionAccount account);
        void onCancel();
        void onError(BranelinSDKError error);
    }


    public interface LogoutCallback {
        void onSuccess();
        void onError(BranelinSDKError error);
    }

    public abstract void silentLogin(Activity context, LoginCallback<AdditionAccount> callback);

    public abstract void login(Activity context, LoginCallback<AdditionAccount> callback);
    public abstract void logout(Activity context, LogoutCallback callback);
}
