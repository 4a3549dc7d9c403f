/*
 * Runs a WeChat login as a task and reports the result as a WeChatAuthResult. Both login and
 * silentLogin start WeChatLoginTask. The task requires an Activity and installs a listener on the
 * singleton. It then either completes at once from an open id cached in SharedPreferences, or
 * sends a WeChat auth request and waits. The WeChat result arrives through the WeChatLoginCallback
 * methods at the bottom, which hand it to that listener. All runs share the singleton's
 * loginListener and the static curApp and callbacks, so each new run replaces what the previous
 * run stored.
 */
package com.branelin.sdk.login.wechat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import account.AccountManager;
import com.base.util.LogUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.FetchWeChatOpenIdTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import command.core.SingleTask;
import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;
import config.ConfigManager;

public class WeChatLoginManager extends AccountManager<WeChatAuthResult> implements WeChatLoginCallback {


    /**
     * Replaced by every WeChatLoginTask run. The WeChat result methods dereference it without a
     * null check, so they rely on a task having run first.
     */
    AccountManager.LoginCallback<WeChatAuthResult> loginListener = null;

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialisation makes that happen once.
     */
    private static class SingletonHolder {
        static WeChatLoginManager instance = new WeChatLoginManager();
    }

    public static WeChatLoginManager getInstance() {
        return SingletonHolder.instance;
    }


    @Override
    public void login(Activity activity, LoginCallback<WeChatAuthResult> listener) {
        startLoginTask(activity,false,listener);
    }

    @Override
    public void silentLogin(Activity activity, LoginCallback<WeChatAuthResult> listener) {
        startLoginTask(activity,true,listener);
    }

    @Override
    public void logout(Activity activity, LogoutCallback listener) {

    }

    /**
     * Every subclass reports BaseLoginTask.class rather than its own class to SingleTask.
     */
    public static abstract class BaseLoginTask<StartInfo extends TaskRequest, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

        @Override
        protected Class<? extends SingleTask> getTaskClass() {
            return BaseLoginTask.class;
        }
    }

    static class LoginStartInfo extends TaskRequest {
        boolean silent = false;

        public LoginStartInfo(Context context, boolean silent) {
            this(context);
            this.silent = silent;
        }

        public LoginStartInfo(Context context) {
            super(context);
        }

        public boolean isSilent() {
            return silent;
        }
    }

    /**
     * A run completes with either an open id or cancelled set to true. The setters return this so
     * each message is built in a single expression.
     */
    private static class LoginFinishMessage {
        String openId;
        boolean cancelled = false;

        public String getOpenId() {
            return openId;
        }

        public LoginFinishMessage setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public LoginFinishMessage setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }
    }
    /**
     * These are shared by all runs. Each run with no cached open id overwrites both, and the
     * WeChat result methods always unregister whichever callback was stored last.
     */
    private static Application.ActivityLifecycleCallbacks callbacks;

    private static Application curApp;
    /**
     * Maps the task outcome onto the caller's listener. A null listener simply drops the result. A
     * successful login is wrapped as WeChatAuthResult(openId, null).
     */
    private void startLoginTask(final Activity activity, boolean silent,final LoginCallback<WeChatAuthResult> listener){

        Task.runTask(WeChatLoginTask.class, new LoginStartInfo(activity, silent), new Task.FinishCallback<LoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<LoginFinishMessage> result) {
                if (listener == null) {
                    return;
                }
                // The error is checked before getMessage is read, and cancellation is checked
                // before the open id is used.
                if (result.hasError()) {
                    listener.onError(result.getError());
                } else if (result.getMessage().isCancelled()) {
                    listener.onCancel();
                } else {
                    listener.onSuccess(new WeChatAuthResult(result.getMessage().getOpenId(),null));
                }
            }
        });
    }

    public static class WeChatLoginTask extends BaseLoginTask<LoginStartInfo, LoginFinishMessage> {

        @Override
        protected void onExecute(final LoginStartInfo startInfo, final Task<LoginStartInfo, LoginFinishMessage>.Completer executeCallback) {

            // An Activity is required because the code below casts the context to read its
            // Application and local class name. A null context and a non-Activity context both
            // fail with code 4; the second case puts the class name in the message.
            if (startInfo.getContext() == null) {
                executeCallback.fail(BranelinSDKError
                        .newBuilder(4)
                        .setMessage("contextEmpty")
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }

            if (!(startInfo.getContext() instanceof Activity)) {
                executeCallback.fail(BranelinSDKError
                        .newBuilder(4)
                        .setMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }

            BranelinSDKEvents.logSDKInfo("SDK_WeChatLogin",new BranelinSDKModuleInfo("sdk","wechatlogin"));

            // The listener is installed before the cache check. On success it writes the open id
            // with commit, a synchronous write, before completing, so the next login finds it and
            // takes the cached path.
            WeChatLoginManager.getInstance().loginListener = new LoginCallback<WeChatAuthResult>() {
                @Override
                public void onSuccess(WeChatAuthResult account) {
                    SharedPreferences sp = startInfo.getContext().getSharedPreferences("wechat_login",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("openid",account.getOpenId());
                    editor.commit();
                    executeCallback.complete(new LoginFinishMessage().setOpenId(account.getOpenId()));
                }

                @Override
                public void onError(BranelinSDKError error) {
                    executeCallback.fail(error);
                }

                @Override
                public void onCancel() {
                    executeCallback.complete(new LoginFinishMessage().setCancelled(true));
                }
            };


            // 获取本地是否有openid
            SharedPreferences sp = startInfo.getContext().getSharedPreferences("wechat_login",Context.MODE_PRIVATE);
            String openid = sp.getString("openid","");
            // A missing key and a stored empty string both lead to a fresh WeChat request. For
            // example, a stored "abc" completes immediately with open id "abc" and never contacts
            // WeChat.
            if(openid.length() == 0){
                curApp = ((Activity) startInfo.getContext()).getApplication();
                // Any resume of the starting Activity completes the run as cancelled, and the
                // callback then removes itself. Matching is by local class name, so another
                // instance of the same Activity class also counts. The WeChat result methods
                // unregister this callback, so it fires only if the Activity resumes before any of
                // them runs.
                callbacks = new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        LogUtil.d("WeChatLoginTask---onActivityResumed："+activity.getLocalClassName());
                        if (((Activity) startInfo.getContext()).getLocalClassName().equals(activity.getLocalClassName())) {
                            executeCallback.complete(new LoginFinishMessage().setCancelled(true));
                            curApp.unregisterActivityLifecycleCallbacks(this);
                        }
                    }


                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                };
                // The callback is registered before the request is sent so that the resume caused
                // by returning from WeChat is not missed.
                curApp.registerActivityLifecycleCallbacks(callbacks);

                // A non-null error means nothing was sent, so the callback is removed and the task
                // fails. A null result leaves the task open until a WeChat result method or the
                // resume callback completes it.
                BranelinSDKError error = WeChatLoginManager.getInstance().sendAuthRequest(startInfo);
                if (error != null) {
                    curApp.unregisterActivityLifecycleCallbacks(callbacks);
                    executeCallback.fail(error);
                }
            } else {
                executeCallback.complete(new LoginFinishMessage().setOpenId(openid));
            }
        }

        @Override
        public String getTaskName() {
            return "WeChatLoginTask";
        }
    }

    /**
     * Public, and reassigned from config on every sendAuthRequest call.
     */
    public String wechatAppid = null;

    /**
     * Returns null once the auth request has been handed to WeChat. The checks run in order and
     * stop at the first failure: registration fails with 10053, the client not being installed
     * gives 10054, and sendReq returning false gives 10055.
     */
    private BranelinSDKError sendAuthRequest(LoginStartInfo startInfo) {
        wechatAppid = ConfigManager.get(ConfigManager.ConfigKey.KEY_WECHAT_APPID,startInfo.getContext());
        LogUtil.d("正在调起微信登录");
        IWXAPI api = WXAPIFactory.createWXAPI(startInfo.getContext(), null,false);
        if (api.registerApp(wechatAppid)) {
            //是否安装了微信客户端
            if (!api.isWXAppInstalled()) {
                LogUtil.e("微信客户端没有安装");
                return BranelinSDKError.newBuilder(10054)
                        .setMessage("WeChatLoginClientNotInstall")
                        .setCause(new Exception("WeChat not install"))
                        .setDomain("SDKErrorDomainSDKClient")
                        .build();
            }
            //发送授权消息
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            boolean sent = api.sendReq(req);
            LogUtil.d("sendReq:"+sent);
            if (!sent) {
                LogUtil.e("客户端启动失败，不支持微信登录");
                return BranelinSDKError.newBuilder(10055)
                        .setMessage("WeChatClientLaunchError")
                        .setCause(new Exception("sendReq return false"))
                        .setDomain("SDKErrorDomainSDKClient")
                        .build();
            }
        } else {
            return BranelinSDKError.newBuilder(10053)
                    .setMessage("WeChatLoginInitError")
                    .setCause(new Exception("register app return false"))
                    .setDomain("SDKErrorDomainSDKClient")
                    .build();
        }

        return null;
    }

    //是授权成功，但不一定获取到openId
    @Override
    public void onWeChatLoginAuthSuccess(String code) {
        curApp.unregisterActivityLifecycleCallbacks(callbacks);
        new FetchWeChatOpenIdTask().fetchOpenId(new FetchWeChatOpenIdTask.OpenIdCallback() {
            @Override
            public void onOpenId(String openId) {
                loginListener.onSuccess(new WeChatAuthResult(openId,null));
            }

            @Override
            public void onError(BranelinSDKError error) {
                loginListener.onError(error);
            }
        },code);
    }

    /**
     * Any failure message is surfaced as error 10057, with msg used as both the message and the
     * cause text.
     */
    @Override
    public void onWeChatLoginAuthFailure(String msg) {
        curApp.unregisterActivityLifecycleCallbacks(callbacks);
        loginListener.onError(BranelinSDKError.newBuilder(10057)
                .setMessage(msg)
                .setCause(new Exception(msg))
                .setDomain("SDKErrorDomainSDKClient")
                .build());
    }

    /**
     * Cancellation reaches the task's onCancel, which completes the run with cancelled set to
     * true.
     */
    @Override
    public void onWeChatLoginAuthCancel() {
        curApp.unregisterActivityLifecycleCallbacks(callbacks);
        loginListener.onCancel();
    }
}
