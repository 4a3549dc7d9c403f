/*
 * Runs an OPPO game center login as a task and reports the outcome to a LoginCallback. login and
 * silentLogin both start OppoNetLoginTask with a LoginStartInfo. The task checks the context, logs
 * an event and calls doLogin; on success it chains doGetTokenAndSsoid, whose JSON reply becomes an
 * OppoAuth inside an OppoLoginResult. Completer.complete or fail ends the task, and the
 * FinishCallback in performLogin turns the TaskResult into onError, onCancel or onSuccess.
 */
package oppo;

import android.app.Activity;
import android.content.Context;

import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;

import account.AccountManager;

import command.core.SingleTask;
import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login through the OPPO GameCenterSDK, run as a Task task. The silent flag only changes the
 * logged event, not the flow.
 */
public class OppoLogin extends AccountManager<OppoAuth> {

    /**
     * The shared instance is created when getInstance first touches Holder, not when OppoLogin
     * itself loads.
     */
    private static class Holder {
        static OppoLogin INSTANCE = new OppoLogin();
    }

    LoginCallback<OppoAuth> loginCallback = null;

    public OppoLogin() {
        super();
    }

    @Override
    public void login(Activity context, LoginCallback<OppoAuth> callback) {
        performLogin(context, false, callback);
    }

    public static OppoLogin getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void silentLogin(Activity context, LoginCallback<OppoAuth> callback) {
        performLogin(context,true,callback);
    }

    /**
     * The parameter shadows the loginCallback field, so only the callback passed to this call is
     * notified; with a null callback the task still runs but its result is ignored.
     */
    private void performLogin(Activity context, boolean silent, LoginCallback<OppoAuth> loginCallback) {
        Task.runTask(OppoNetLoginTask.class, new LoginStartInfo(context, silent), new Task.FinishCallback<OppoLoginResult>() {

            @Override
            public void onFinish(TaskResult<OppoLoginResult> result) {
                if (loginCallback == null)
                    return;

                // The error is tested first, so the message is read only for a task that
                // completed; the cancelled branch is taken only for a result marked cancelled.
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

    public static class OppoNetLoginTask extends TaskBase<LoginStartInfo, OppoLoginResult> {

        @Override
        public String getTaskName() {
            return "OppoNetLoginTask";
        }

        @Override
        protected void onExecute(final LoginStartInfo startInfo, final Task<LoginStartInfo, OppoLoginResult>.Completer finisher) {

            // Both context checks fail with code 4 before any event is logged, so a bad request
            // leaves no login event behind.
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
            BranelinSDKEvents.logSDKInfo("SDK_OppoNetLogin", new HashMap<String, Object>() {{
                put("isSilently", startInfo.isSilent());
            }}, new BranelinSDKModuleInfo("sdk", "opponetlogin"));
            try {
                // doLogin only signs the user in; the token and ssoid come from a second call
                // chained in its success callback. Each failing step reports its own code: 10037
                // for doLogin, 10038 for the token request, and 10039 for an unreadable reply.
                GameCenterSDK.getInstance().doLogin(startInfo.getContext(), new ApiCallback() {
                    @Override
                    public void onSuccess(String s) {
                        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    String token = json.getString("token");
                                    try {
                                        // The token is URL-encoded with UTF-8 before it is stored,
                                        // so a token like "a b+c" becomes "a+b%2Bc"; if encoding
                                        // throws, the raw token is kept.
                                        token = URLEncoder.encode(token, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil.e("编码错误");
                                        e.printStackTrace();
                                    }
                                    String ssoid = json.getString("ssoid");

                                    OppoLoginResult result2 = new OppoLoginResult();
                                    result2.setAuth(new OppoAuth(token, ssoid));
                                    finisher.complete(result2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    finisher.fail(BranelinSDKError.newBuilder(10039)
                                            .setMessage(response).setDomain("SDKErrorDomainSDKClient").build());
                                }
                            }

                            @Override
                            public void onFailure(String s, int i) {
                                finisher.fail(BranelinSDKError.newBuilder(10038)
                                        .setMessage(s).setDomain("SDKErrorDomainSDKClient").build());
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String s, int i) {
                        finisher.fail(BranelinSDKError.newBuilder(10037)
                                .setMessage(s).setDomain("SDKErrorDomainSDKClient").build());
                    }
                });

            } catch (Exception e) {
                // Exceptions thrown synchronously while starting doLogin share code 10037 with a
                // doLogin failure and carry the exception message.
                e.printStackTrace();
                finisher.fail(BranelinSDKError.newBuilder(10037)
                        .setMessage(e.getMessage()).setDomain("SDKErrorDomainSDKClient").build());
            }
        }
    }

    /**
     * Each subclass reports TaskBase as its task class rather than its own class.
     */
    public static abstract class TaskBase<StartInfo extends TaskRequest, FinishMessage extends Object> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getTaskClass() {
            return TaskBase.class;
        }
    }

    /**
     * Carries a finished login to the FinishCallback; the setters return this so a result can be
     * built in one expression.
     */
    private static class OppoLoginResult {
        OppoAuth auth = null;
        boolean cancelled = false;

        public OppoAuth getAuth() {
            return auth;
        }

        public OppoLoginResult setAuth(OppoAuth auth) {
            this.auth = auth;
            return this;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public OppoLoginResult setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }
    }

    /**
     * The request passed to the task: the context goes to TaskRequest, and silent only feeds the
     * isSilently event field. The one-argument constructor means a non-silent login.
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
