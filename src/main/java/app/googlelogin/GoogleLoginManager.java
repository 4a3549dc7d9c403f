/*
 * Drives Google games sign-in through one shared manager instance. login and silentLogin both run
 * a GoogleLoginTask with a LoginRequest carrying the silent flag, logout runs a GoogleLogoutTask,
 * and each task's result is mapped back onto the caller's callback. A non-silent login first tries
 * silent sign-in, which as written always reports an error, and then opens the Google sign-in
 * screen. The launcher stores a wrapping callback in pendingCallback, and handleActivityResult
 * takes and clears it to report success, cancel or error. A sign-in client can only be built when
 * a games client id is configured.
 */
package app.googlelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import account.AccountManager;
import command.core.SingleTask;
import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.ActivityResultHelper;
import config.ConfigManager;

import java.util.HashMap;

/**
 * Singleton account manager for Google sign-in. Public login and logout run through command.core.Task subclasses.
 * Results of the interactive sign-in screen come back through handleActivityResult.
 */
public class GoogleLoginManager extends AccountManager<GoogleCredential> {
    /**
     * Private so that the holder's instance is the only one.
     */
    private GoogleLoginManager() {
    }

    /**
     * The holder class is initialized on first access, so the instance is created lazily and
     * exactly once by the JVM's class-initialization rules.
     */
    public static GoogleLoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    @Override
    public void login(Activity context, LoginCallback<GoogleCredential> callback) {
        startLogin(context, false, callback);
    }

    @Override
    public void silentLogin(Activity context, LoginCallback<GoogleCredential> callback) {
        startLogin(context, true, callback);
    }

    @Override
    public void logout(Activity context, LogoutCallback callback) {
        // The task's result is reduced to success or error; a result without an error counts as
        // success whatever its message.
        Task.runTask(GoogleLogoutTask.class, new TaskRequest(context), new Task.FinishCallback<Object>() {
            @Override
            public void onFinish(TaskResult<Object> result) {
                // With a null callback the task still runs, and its outcome is dropped.
                if (callback == null) {
                    return;
                }
                if (result.hasError()) {
                    callback.onError(result.getError());
                } else {
                    callback.onSuccess();
                }
            }
        });

    }

    private void startLogin(Activity context, boolean silent, LoginCallback<GoogleCredential> callback) {
        // Shared by both public login entry points; only the silent flag in the request differs.
        Task.runTask(GoogleLoginTask.class, new LoginRequest(context, silent), new Task.FinishCallback<GoogleLoginResult>() {
            @Override
            public void onFinish(TaskResult<GoogleLoginResult> result) {
                if (callback == null) {
                    return;
                }
                // Error wins over the cancelled flag; a result with neither gives a credential
                // whose account may be null when the task got a null credential.
                if (result.hasError()) {
                    callback.onError(result.getError());
                } else if (result.getMessage().isCancelled()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new GoogleCredential(result.getMessage().getAccount()));
                }
            }
        });
    }

    /**
     * Tries silent sign-in first and falls back to the interactive screen on either error or
     * cancel. A null activity returns without calling the callback at all.
     */
    private void trySilentLoginThenSignIn(final Activity context, final LoginCallback<GoogleCredential> callback) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            silentSignIn(context, new LoginCallback<GoogleCredential>() {
                @Override
                public void onSuccess(GoogleCredential data) {
                    LogUtil.d("testLoggoogleLogin silent onSucceed");
                    // Popups are set up only for a non-null credential, but the caller is told of
                    // success either way.
                    if (data != null) {
                        LogUtil.d("testLoggoogleLogin showGoogleLoginTips");
                        showGamesPopups(context, data.getAccount());
                    }
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onError(BranelinSDKError error) {
                    LogUtil.d("testLoggoogleLogin silent onFail");
                    // The original callback, not this wrapper, goes to the screen, so the caller
                    // hears only the screen's outcome and never the silent failure.
                    launchSignInIntent(context, callback);
                }

                @Override
                public void onCancel() {
                    LogUtil.d("testLoggoogleLogin silent onCancel");
                    launchSignInIntent(context, callback);
                }
            });
        }


    }

    /**
     * Null activity gives error 4 "activity null"; no configured client id gives a 10017 error;
     * otherwise the Play services sign-out outcome maps to success or a 10017 error.
     */
    private void signOut(Activity context, LogoutCallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.onError(BranelinSDKError.newBuilder(4).setMessage("activity null").setDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        BranelinSDKEvents.logSDKInfo("SDK_GoogleLogout", new BranelinSDKModuleInfo("sdk", "googlelogin"));
        GoogleSignInClient signInClient = createSignInClient(context);
        if (signInClient != null) {
            // The listener is registered with the activity, so the Play services Task API ties it
            // to that activity's lifecycle.
            signInClient.signOut().addOnCompleteListener(context, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    boolean success = task.isSuccessful();
                    if (callback != null) {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onError(BranelinSDKError.newBuilder(10017).setMessage("GooglePlayGamesLogoutFail").setDomain("SDKErrorDomainSDKClient").build());
                        }
                    }

                }
            });
        } else {
            if (callback != null) {
                callback.onError(BranelinSDKError.newBuilder(10017).setMessage("GooglePlayGamesLogoutFailGoogleSignInClientEmpty").setDomain("SDKErrorDomainSDKClient").build());
            }
        }

    }

    /**
     * Points the Games client for this account at the activity's decor view as the place to show
     * its popups.
     */
    private void showGamesPopups(Activity context, GoogleSignInAccount account) {
        if (context == null) {
            LogUtil.d("testLoggoogleLogin showGoogleLoginTips context empty");
            return;
        }
        LogUtil.d("testLoggoogleLogin showGoogleLoginTips show");
        Games.getGamesClient(context, account).setViewForPopups(context.getWindow().getDecorView());
    }

    /**
     * The wrapper must be in pendingCallback before the screen starts, because
     * handleActivityResult reads it from there rather than from this method.
     */
    private void launchSignInIntent(final Activity context, final LoginCallback<GoogleCredential> callback) {
        pendingCallback = new LoginCallback<GoogleCredential>() {
            @Override
            public void onSuccess(GoogleCredential data) {
                if (data != null) {
                    LogUtil.d("testLoggoogleLogin showGoogleLoginTips 1");
                    showGamesPopups(context, data.getAccount());
                }

                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(BranelinSDKError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        GoogleSignInClient signInClient = createSignInClient(context);
        if (signInClient == null) {
            // A missing client id is reported as config error 10028 through the same wrapper, so
            // popups and null checks behave as for a screen result.
            pendingCallback.onError(BranelinSDKError.newBuilder(10028).setMessage("Google Game ConfigError").setDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Intent intent = signInClient.getSignInIntent();
        ActivityResultHelper.with(context).startActivityForResult(intent, new ActivityResultHelper.ResultCallback() {
            @Override
            public void onActivityResult(final int resultCode, final Intent data) {
                // Passes REQUEST_CODE itself so the request-code check in handleActivityResult
                // matches this launch.
                GoogleLoginManager.getInstance().handleActivityResult(context, REQUEST_CODE, resultCode, data);
            }
        });
    }

    private void silentSignIn(Activity context, final LoginCallback<GoogleCredential> callback) {
        // Wraps the callback so the error paths below can call it without checking for null.
        LoginCallback<GoogleCredential> nullSafeCallback = new LoginCallback<GoogleCredential>() {
            @Override
            public void onSuccess(GoogleCredential data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(BranelinSDKError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };
        // A null activity gets its own message so it can be told apart from the disabled case
        // below.
        if (context == null) {
            nullSafeCallback.onError(BranelinSDKError.newBuilder(10017).setMessage("silentSignInGoogleFail_ActivityNull").setDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        // Silent sign-in is disabled, so it always reports a failure.
        nullSafeCallback.onError(BranelinSDKError.newBuilder(10017).setMessage("silentSignInGoogleFail_disable").setDomain("SDKErrorDomainSDKClient").build());
    }

    /**
     * Returns null for a null activity or when buildSignInOptions finds no client id; callers turn
     * null into their own error.
     */
    private GoogleSignInClient createSignInClient(Activity context) {
        if (context == null) {
            return null;
        }
        GoogleSignInOptions gso = buildSignInOptions(context);
        if (gso == null) {
            return null;
        }
        return GoogleSignIn.getClient(context, gso);
    }

    private GoogleSignInOptions buildSignInOptions(Context context) {
        // Reads the games client id with "" as default, so a missing entry and a blank one both
        // lead to null.
        String clientId = ConfigManager.get(ConfigManager.ConfigKey.KEY_GOOGLE_PLAY_GAMES_CLIENT_ID, "", context);
        if (StringUtil.isBlank(clientId)) {
            return null;
        } else {
            // Starts from the games sign-in defaults and adds the profile and an ID token issued
            // for the configured client id.
            return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestProfile()
                    .requestIdToken(clientId)
                    .build();
        }
    }

    private static class InstanceHolder {
        static GoogleLoginManager INSTANCE = new GoogleLoginManager();
    }


    /**
     * True only when Google reports a cached signed-in account for this context.
     */
    private boolean hasLastSignedInAccount(Context context) {
        if (context == null) {
            return false;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account != null;
    }


    /**
     * Carries the silent flag to GoogleLoginTask; the one-argument constructor means a non-silent
     * login.
     */
    static class LoginRequest extends TaskRequest {
        boolean silent = false;

        public LoginRequest(Context context, boolean silent) {
            super(context);
            this.silent = silent;
        }

        public LoginRequest(Context context) {
            this(context, false);
        }

        public boolean isSilent() {
            return silent;
        }

    }

    /**
     * Holds either an account or a cancelled flag; the with methods set a field and return the
     * same object for chaining.
     */
    private static class GoogleLoginResult {
        GoogleSignInAccount account;
        boolean cancelled = false;

        public GoogleSignInAccount getAccount() {
            return account;
        }

        public GoogleLoginResult withAccount(GoogleSignInAccount account) {
            this.account = account;
            return this;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public GoogleLoginResult withCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }
    }

    public static class GoogleLoginTask extends GoogleTaskBase<LoginRequest, GoogleLoginResult> {

        @Override
        protected void onExecute(final LoginRequest startInfo, final Task<LoginRequest, GoogleLoginResult>.Completer completer) {

            // Context is checked before anything is logged, so a missing context produces no
            // SDK_GoogleLogin event.
            if (startInfo.getContext() == null) {
                completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextEmpty").setDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            // The sign-in screen, popups and activity-scoped listeners need an Activity; the
            // message names the actual class, e.g. "contextNotActivity:android.app.Application".
            if (!(startInfo.getContext() instanceof Activity)) {
                completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextNotActivity:" + startInfo.getContext().getClass().getName()).setDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            BranelinSDKEvents.logSDKInfo("SDK_GoogleLogin", new HashMap<String, Object>() {{
                put("isSilently", startInfo.isSilent());
            }}, new BranelinSDKModuleInfo("sdk", "googlelogin"));
            if (!startInfo.isSilent()) {
                GoogleLoginManager.getInstance().trySilentLoginThenSignIn(((Activity) startInfo.getContext()), new LoginCallback<GoogleCredential>() {
                    @Override
                    public void onSuccess(GoogleCredential data) {
                        // A null credential still completes normally, giving a non-cancelled
                        // result with a null account.
                        completer.complete(new GoogleLoginResult().withAccount(data == null ? null : data.getAccount()));
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        completer.fail(error);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel completes rather than fails, and the cancelled flag makes
                        // startLogin call onCancel.
                        completer.complete(new GoogleLoginResult().withCancelled(true));
                    }
                });
            } else {
                // The silent path goes straight to silentSignIn, so it ends in onError with no
                // fallback to the screen.
                GoogleLoginManager.getInstance().silentSignIn(((Activity) startInfo.getContext()), new LoginCallback<GoogleCredential>() {
                    @Override
                    public void onSuccess(GoogleCredential data) {
                        completer.complete(new GoogleLoginResult().withAccount(data == null ? null : data.getAccount()));
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        completer.fail(error);
                    }

                    @Override
                    public void onCancel() {
                        completer.complete(new GoogleLoginResult().withCancelled(true));
                    }
                });
            }
        }

        @Override
        public String getTaskName() {
            return "GoogleLoginTask";
        }
    }

    public static class GoogleLogoutTask extends GoogleTaskBase<TaskRequest, Object> {

        @Override
        protected void onExecute(final TaskRequest startInfo, final Task<TaskRequest, Object>.Completer completer) {
            // The context is cast without a type check; a null context passes the cast and gets
            // signOut's "activity null" error.
            GoogleLoginManager.getInstance().signOut(((Activity) startInfo.getContext()), new LogoutCallback() {
                @Override
                public void onSuccess() {
                    completer.complete(null);
                }

                @Override
                public void onError(BranelinSDKError error) {
                    completer.fail(error);
                }

            });
        }

        @Override
        public String getTaskName() {
            return "GoogleLogoutTask";
        }
    }

    /**
     * Both the login and logout tasks return GoogleTaskBase.class here, so SingleTask is given the
     * same class for either of them.
     */
    public abstract static class GoogleTaskBase<StartInfo extends TaskRequest, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

        @Override
        protected Class<? extends SingleTask> getTaskClass() {
            return GoogleTaskBase.class;
        }
    }


    /**
     * Marks the sign-in screen's result; handleActivityResult ignores any other request code.
     */
    private static final int REQUEST_CODE = 111111;


    /**
     * Set by launchSignInIntent and read by handleActivityResult; a second launch before a result
     * arrives replaces the first wrapper.
     */
    LoginCallback<GoogleCredential> pendingCallback = null;

    /**
     * Returns true when the request code is this manager's and the result was consumed, false so a
     * host can pass other codes elsewhere.
     */
    public boolean handleActivityResult(final Activity context, int requestCode, int resultCode, final Intent data) {

        if (requestCode == REQUEST_CODE) {
            // Taken and cleared before dispatch, so each stored callback hears one result and a
            // repeated call with this code finds null and reports nothing.
            final LoginCallback<GoogleCredential> callback = pendingCallback;
            pendingCallback = null;
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A result Google cannot parse becomes a 10017 error with domain code 0.
            if (signInResult == null) {
                if (callback != null) {
                    callback.onError(BranelinSDKError.newBuilder(10017).setMessage("SignInGoogleOnActivityFailResultIsNull").setDomainCode(0).setDomainMessage("google sign result is null").setDomain("SDKErrorDomainSDKClient").build());
                }
                return true;
            }
            if (signInResult.isSuccess()) {
                GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
                if (callback != null) {
                    callback.onSuccess(new GoogleCredential(signInAccount));
                }
            } else {
                // With no callback stored, the status is not even read.
                if (callback != null) {
                    int statusCode = signInResult.getStatus().getStatusCode();
                    LogUtil.e("Google---onActivityResult:" + statusCode);
                    // Both the sign-in-specific and the common cancel codes count as a user
                    // cancel.
                    if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ||
                            signInResult.getStatus().getStatusCode() == CommonStatusCodes.CANCELED) {
                        callback.onCancel();
                    } else if (statusCode == CommonStatusCodes.NETWORK_ERROR) {
                        String message = signInResult.getStatus().getStatusMessage();
                        if (message == null || message.isEmpty()) {
                            message = "sign in Google game error-1--statusCode:" + statusCode;
                        }
                        callback.onError(BranelinSDKError.newBuilder(10018).setMessage("SignInGoogleOnActivityFail").setDomainCode(signInResult.getStatus().getStatusCode()).setDomainMessage(message).setDomain("SDKErrorDomainSDKClient").build());
                    } else {
                        String message = signInResult.getStatus().getStatusMessage();
                        if (message == null || message.isEmpty()) {
                            message = "sign in Google game error-2--statusCode:" + statusCode;
                        }
                        callback.onError(BranelinSDKError.newBuilder(10017).setMessage("SignInGoogleOnActivityFail").setDomainCode(signInResult.getStatus().getStatusCode()).setDomainMessage(message).setDomain("SDKErrorDomainSDKClient").build());
                    }
                }
            }
            return true;
        }
        return false;
    }
}
