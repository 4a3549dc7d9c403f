/*
 * Runs a vivo union SDK login as a task and reports it to a LoginCallback. login and silentLogin
 * start VivoNetLoginTask, which checks the context, logs an event, registers an account callback
 * and then calls VivoUnionSDK.login. That callback completes the task with either a VivoAuth or a
 * cancelled result. performLogin's FinishCallback then calls onError, onCancel or onSuccess, and a
 * successful login also stores the username in VivoPurchase.accountName.
 */
package vivo;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.vivo.VivoPurchase;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import account.AccountManager;

import command.core.SingleTask;
import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

import java.util.HashMap;

public class VivoLogin extends AccountManager<VivoAuth> {

    /**
     * The shared instance is created when getInstance first loads Holder.
     */
    private static class Holder {
        static VivoLogin INSTANCE = new VivoLogin();
    }

    LoginCallback<VivoAuth> loginCallback = null;

    public VivoLogin() {
        super();
    }

    @Override
    public void login(Activity context, LoginCallback<VivoAuth> callback) {
        performLogin(context, false, callback);
    }

    public static VivoLogin getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void silentLogin(Activity context, LoginCallback<VivoAuth> callback) {
        performLogin(context,true,callback);
    }

    /**
     * Only the callback passed here is notified, since the parameter shadows the field; with a
     * null callback the task runs and its result is ignored.
     */
    private void performLogin(Activity context, boolean silent, LoginCallback<VivoAuth> loginCallback) {
        Task.runTask(VivoNetLoginTask.class, new LoginStartInfo(context, silent), new Task.FinishCallback<VivoLoginResult>() {

            @Override
            public void onFinish(TaskResult<VivoLoginResult> result) {
                if (loginCallback == null)
                    return;

                // An error is checked first, then a cancel, so getAuth is reached only for a
                // completed, non-cancelled result, where it holds the VivoAuth.
                if (result.hasError()) {
                    loginCallback.onError(result.getError());
                } else if (result.getMessage().isCancelled()) {
                    loginCallback.onCancel();
                } else {
                    loginCallback.onSuccess(result.getMessage().getAuth());
                }
            }
        });
    }

    @Override
    public void logout(Activity context, LogoutCallback callback) {
    }

    public static class VivoNetLoginTask extends TaskBase<LoginStartInfo, VivoLoginResult> {

        @Override
        public String getTaskName() {
            return "VivoNetLoginTask";
        }

        @Override
        protected void onExecute(final LoginStartInfo startInfo, final Task<LoginStartInfo, VivoLoginResult>.Completer finisher) {

            // Both checks fail with code 4 before logging. The Activity check is needed because
            // both SDK calls below cast the context to Activity.
            if (startInfo.getContext() == null) {
                finisher.fail(BranelinSDKError.newBuilder(4)
                        .setMessage("contextEmpty").setDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            if (!(startInfo.getContext() instanceof Activity)) {
                finisher.fail(BranelinSDKError.newBuilder(4)
                        .setMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                        .setDomain("SDKErrorDomainSDKClient").build());
                return;
            }
            BranelinSDKEvents.logSDKInfo("SDK_VivoNetLogin", new HashMap<String, Object>() {{
                put("isSilently", startInfo.isSilent());
            }}, new BranelinSDKModuleInfo("sdk", "vivonetlogin"));
            try{
                // The account callback is registered before login is called so that the login
                // outcome has a receiver; whichever event fires completes the task.
                VivoUnionSDK.registerAccountCallback((Activity) startInfo.getContext(), new VivoAccountCallback() {
                    // A logout event does not finish the task.
                    @Override
                    public void onVivoAccountLogout(int i) {
                    }
                    @Override
                    public void onVivoAccountLoginCancel() {
                        VivoLoginResult result2 = new VivoLoginResult();
                        result2.setCancelled(true);
                        finisher.complete(result2);
                    }

                    @Override
                    public void onVivoAccountLogin(String openid, String username, String authToken) {
                        // shared with the vivo purchase flow
                        VivoPurchase.accountName = username;
                        VivoLoginResult result2 = new VivoLoginResult();
                        // The username goes into VivoAuth's ssoid field, so getAccountName returns
                        // the username; openid is not kept.
                        result2.setAuth(new VivoAuth(authToken,username));
                        finisher.complete(result2);
                    }
                });

                VivoUnionSDK.login((Activity) startInfo.getContext());

            } catch (Exception e) {
                // Exceptions thrown while registering the callback or starting the login fail the
                // task with code 10040 and the exception message.
                e.printStackTrace();
                finisher.fail(BranelinSDKError.newBuilder(10040)
                        .setMessage(e.getMessage()).setDomain("SDKErrorDomainSDKClient").build());
            }
        }
    }

    /**
     * Each subclass reports this TaskBase as its task class instead of its own class.
     */
    public static abstract class TaskBase<StartInfo extends TaskRequest, FinishMessage extends Object> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getTaskClass() {
            return TaskBase.class;
        }
    }

    /**
     * The outcome handed to the FinishCallback: auth for a login, or cancelled for a user cancel.
     * The setters return this for chaining.
     */
    private static class VivoLoginResult {
        VivoAuth auth = null;
        boolean cancelled = false;

        public VivoAuth getAuth() {
            return auth;
        }

        public VivoLoginResult setAuth(VivoAuth auth) {
            this.auth = auth;
            return this;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public VivoLoginResult setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }
    }

    /**
     * The context feeds TaskRequest, and silent only feeds the isSilently event field; the
     * one-argument constructor means a non-silent login.
     */
    static class LoginStartInfo extends TaskRequest {
        boolean silent = false;

        public LoginStartInfo(Context context, boolean silent) {
            super(context);
            this.silent = silent;
        }

        public LoginStartInfo(Context context) {
            this(context, false);
        }

        public boolean isSilent() {
            return silent;
        }
    }
}
