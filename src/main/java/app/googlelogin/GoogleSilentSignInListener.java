/*
 * Turns a Play services task yielding a GoogleSignInAccount into login callback calls: success
 * wraps the account in a GoogleCredential, and failure becomes a 10017 "silentSignInGoogleFail"
 * error.
 */
package app.googlelogin;

import account.AccountManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.branelin.core.info.BranelinSDKError;

class GoogleSilentSignInListener implements OnCompleteListener<GoogleSignInAccount> {
    final GoogleLoginManager manager;
    final AccountManager.LoginCallback callback;

    GoogleSilentSignInListener(GoogleLoginManager manager, AccountManager.LoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<GoogleSignInAccount> task) {
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            // With no callback set, both success and failure end without any report.
            if (callback != null) {
                callback.onSuccess(new GoogleCredential(account));
            }
        } else {
            // The exception may be null; it is printed only when present, but it is set as the
            // error's cause in either case.
            Exception exception = task.getException();
            if (exception != null) {
                exception.printStackTrace();
            }
            if (callback != null) {
                callback.onError(BranelinSDKError.newBuilder(10017).setMessage("silentSignInGoogleFail").setCause(exception).setDomain("SDKErrorDomainSDKClient").build());
            }
        }
    }
}
