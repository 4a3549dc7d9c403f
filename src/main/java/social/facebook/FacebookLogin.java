/*
 * Runs Facebook login through the task framework. login and silentLogin both call startLogin,
 * which runs FacebookLoginTask with a FacebookLoginStart and maps the TaskResult to the caller's
 * callback as an error, a cancel or a FacebookCredential. The task reuses an unexpired cached
 * access token. Otherwise it registers a fresh CallbackManager with LoginManager, stores it in
 * this singleton and starts the read-permission login, so the host Activity's result must reach
 * onActivityResult. After a successful interactive login, a Graph "me" request sets the current
 * Profile before the task completes.
 */
package social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;

import java.util.Arrays;

import org.json.JSONObject;

import account.AccountManager;
import command.core.SingleTask;
import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

public class FacebookLogin extends AccountManager<FacebookCredential> {
    /**
     * Stays null until an interactive login stores one. Each later interactive login replaces it
     * with the manager that login registered.
     */
    private CallbackManager callbackManager = null;

    /**
     * Lazy holder idiom: INSTANCE is built when InstanceHolder is first loaded, and JVM class
     * initialisation runs that only once, even across threads.
     */
    public static FacebookLogin getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void login(Activity activity, final AccountManager.LoginCallback<FacebookCredential> callback) {

        startLogin(activity, false, callback);

    }

    /**
     * onExecute never reads isSilent, so this takes the same steps as login.
     */
    @Override
    public void silentLogin(Activity activity, AccountManager.LoginCallback<FacebookCredential> callback) {
        startLogin(activity, true, callback);
    }

    @Override
    public void logout(Activity activity, final AccountManager.LogoutCallback callback) {

    }


    public void setCallbackManager(CallbackManager cm) {
        callbackManager = cm;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }


    private static class InstanceHolder {
        static FacebookLogin INSTANCE = new FacebookLogin();
    }

    private void startLogin(Activity activity, boolean silent, final AccountManager.LoginCallback<FacebookCredential> callback) {
        Task.runTask(FacebookLoginTask.class, new FacebookLoginStart(activity, silent), new Task.FinishCallback<FacebookLoginResult>() {
            @Override
            public void onFinish(TaskResult<FacebookLoginResult> result) {
                if (callback == null)
                    return;

                // Order of precedence: a task error wins, then a cancelled result, and otherwise
                // the result's token is wrapped in a new FacebookCredential. A null callback makes
                // the result go unused.
                if (result.hasError()) {
                    callback.onError(result.getError());

                } else if (result.getMessage().isCancelled()) {
                    callback.onCancel();
                } else {

                    callback.onSuccess(new FacebookCredential(result.getMessage().getToken()));
                }
            }
        });

    }

    /**
     * Carries either a token or cancelled=true. The setters return this so a result is built in
     * one expression, as in new FacebookLoginResult().setToken(t).
     */
    private static class FacebookLoginResult {
        private AccessToken token;
        boolean cancelled = false;
        public FacebookLoginResult setToken(AccessToken token) {
            this.token = token;
            return this;
        }

        public AccessToken getToken() {
            return this.token;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public FacebookLoginResult setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }

    }

    /**
     * Every subclass reports LoginTaskBase.class from getTaskClass, whatever its own concrete
     * type.
     */
    public static abstract class LoginTaskBase<StartInfo extends TaskRequest, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getTaskClass() {
            return LoginTaskBase.class;
        }

    }

    public static class FacebookLoginTask extends LoginTaskBase<FacebookLoginStart, FacebookLoginResult> {


        @Override
        protected void onExecute(FacebookLoginStart startInfo, final Task<FacebookLoginStart, FacebookLoginResult>.Completer finisher) {

            // Both precondition failures use code 4 and differ only in message. The Activity check
            // is what makes the cast before logInWithReadPermissions hold.
            if (startInfo.getContext() == null) {
                finisher.fail(BranelinSDKError.newBuilder(4).setMessage("contextEmpty").setDomain("SDKErrorDomainSDKClient").build());
                return;
            }
            if (!(startInfo.getContext() instanceof Activity)) {
                finisher.fail(BranelinSDKError.newBuilder(4).setMessage("contextNotActivity:" + startInfo.getContext().getClass().getName()).setDomain("SDKErrorDomainSDKClient").build());
                return;
            }


            BranelinSDKEvents.logSDKInfo("SDK_FacebookLogin", new BranelinSDKModuleInfo("sdk", "facebooklogin")) ;
            AccessToken cachedToken = AccessToken.getCurrentAccessToken();
            // A cached token counts only if it is non-null and not expired. On that path the task
            // completes at once, without a Graph request, so the Profile is left as it was.
            boolean isLoggedIn = cachedToken != null && !cachedToken.isExpired();

            if (isLoggedIn == false) {


                // A new CallbackManager is made per interactive login. It must be registered and
                // stored in the singleton before logInWithReadPermissions, because
                // onActivityResult forwards the login activity's result through it.
                CallbackManager callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        final AccessToken newToken = loginResult.getAccessToken();
                        LogUtil.i("Facebook Login onSuccess");

                        // The task finishes only inside onCompleted, so success waits for this
                        // request. It completes with the new token even when the response object
                        // is null, in which case the Profile is not updated.
                        GraphRequest request = GraphRequest.newMeRequest(
                                newToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {

                                        if (object != null) {
                                            String userId = object.optString("id");
                                            String userfirstName = object.optString("first_name");
                                            String usermiddleName = object.optString("middle_name");
                                            String userlastName = object.optString("last_name");
                                            String userName = object.optString("name");
                                            String gender = object.optString("gender");
                                            String email = object.optString("email");

                                            JSONObject pictureObject = object.optJSONObject("picture");
                                            JSONObject data = pictureObject.optJSONObject("data");

                                            String avartURL = data.optString("url");
                                            String link = object.optString("link");
                                            String locale = object.optString("locale");

                                            Uri linkUri = null;
                                            if (link != null) {
                                                linkUri = Uri.parse(link);
                                            }
                                            Profile profile = new Profile(
                                                    userId,
                                                    userfirstName,
                                                    usermiddleName,
                                                    userlastName,
                                                    userName,
                                                    linkUri);
                                            // FacebookCredential.getAccountId reads its nickname
                                            // from Profile.getCurrentProfile, so setting it here,
                                            // before complete, lets the credential built in
                                            // startLogin see this user's name.
                                            Profile.setCurrentProfile(profile);

                                        }

                                        finisher.complete(new FacebookLoginResult().setToken(newToken));

                                    }
                                });


                        Bundle parameters = new Bundle();
                        // The fields parameter selects what the me request returns. Of these, only
                        // id, the first, middle and last names, name and link are passed into the
                        // Profile.
                        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,middle_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();


                    }

                    @Override
                    public void onCancel() {
                        // A cancel completes rather than fails, with the cancelled flag set, so
                        // startLogin routes it to onCancel instead of onError.
                        finisher.complete(new FacebookLoginResult().setCancelled(true));

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        LogUtil.e("Facebook Login onError:" + exception.toString());
                        // Facebook exceptions become code 10058, keeping the exception's message
                        // and the exception itself as cause. They reach the caller through
                        // callback.onError.
                        BranelinSDKError e = BranelinSDKError.newBuilder(10058).setMessage(exception.getMessage()).setCause(exception).setDomain("SDKErrorDomainSDKClient").build();
                        finisher.fail(e);
                    }


                });
                FacebookLogin.getInstance().setCallbackManager(callbackManager);

                LoginManager.getInstance().logInWithReadPermissions((Activity) startInfo.getContext(), Arrays.asList("public_profile"));

            } else {
                LogUtil.i("Facebook Logged AccessToken");
                finisher.complete(new FacebookLoginResult().setToken(cachedToken));
            }


        }

        @Override
        public String getTaskName() {
            return "FacebookLoginTask";
        }
    }

    /**
     * The context goes to TaskRequest and is read back through getContext in onExecute. The
     * one-argument constructor defaults silent to false.
     */
    static class FacebookLoginStart extends TaskRequest {
        boolean silent = false;

        public FacebookLoginStart(Context context, boolean isSilent) {
            super(context);
            silent = isSilent;
        }

        public FacebookLoginStart(Context context) {
            this(context, false);
        }

        public boolean isSilent() {
            return silent;
        }
    }


    /**
     * The host Activity must call this from its own onActivityResult. callbackManager stays null
     * until an interactive login has stored one; until then this returns false, else true.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager == null) {
            return false;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
        return true;
    }


}
