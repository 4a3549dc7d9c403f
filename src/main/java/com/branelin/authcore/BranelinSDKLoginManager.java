/*
 * Wraps each account operation in a task started through Task.runTask, then turns the TaskResult
 * into success or failure calls on the caller's BranelinSDKCallback. Request objects are unpacked
 * into generic carriers (FlaggedTextTask, CaptionedTask, ShareContent, EmailTask, TaskRequest,
 * PageLauncher), and some values go into slots named title or icon URL. Login methods turn the
 * returned LoginResult into a BranelinSDKAccessToken, and link methods report an empty LinkResult.
 * fetchCurrentLinkedAccount and lastLoginType read stored state without starting a task. One
 * instance is created lazily through a holder class.
 */
package com.branelin.authcore;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.util.StringUtil;
import com.branelin.authcore.info.FetchLinkedAccountRequest;
import com.branelin.authcore.info.FetchLinkedAccountResult;
import com.branelin.authcore.info.LinkRequest;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithOppoNetRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.EmailAuthCodeTask;
import com.branelin.sdk.commond.task.SendMobileAuthCodeTask;
import com.branelin.sdk.commond.task.LinkEmailTask;
import com.branelin.sdk.commond.task.LinkFacebookTask;
import com.branelin.sdk.commond.task.LinkGooglePlayGameTask;
import com.branelin.sdk.commond.task.LinkWeChatTask;
import com.branelin.sdk.commond.task.LoginDeviceTask;
import com.branelin.sdk.commond.task.LoginEmailTask;
import com.branelin.sdk.commond.task.LoginFacebookTask;
import com.branelin.sdk.commond.task.GoogleLoginCommand;
import com.branelin.sdk.commond.task.DefaultLoginCommand;
import com.branelin.sdk.commond.task.OppoLoginCommand;
import com.branelin.sdk.commond.task.WeChatLoginCommand;
import com.branelin.sdk.commond.task.LogoutCommand;
import com.branelin.sdk.commond.task.ModifyPasswordCmd;
import com.branelin.sdk.commond.task.TokenValidationTask;
import com.branelin.sdk.commond.task.LoginTask;

import app.ui.CaptionedTask;
import app.ui.EmailTask;
import app.ui.FlaggedTextTask;
import app.ui.PageLauncher;
import app.ui.ShareContent;

import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

import account.Account;
import account.LoginManager;

import session.AccountStore;
import session.LoginResult;

import session.JsonBinder;

/**
 * 登录管理器
 */
public class BranelinSDKLoginManager implements IPublic {
    /**
     * The private constructor leaves getInstance as the only way to get the manager.
     */
    private BranelinSDKLoginManager(){}
    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily.
     * JVM class initialization makes that happen once, even with concurrent callers.
     */
    private static class InstanceHolder{
        static BranelinSDKLoginManager instance = new BranelinSDKLoginManager();
    }

    /**
     * Returns the same instance on every call. The manager has no fields, so calls share no state
     * through it.
     */
    public static BranelinSDKLoginManager getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * 使用谷歌帐号登陆
     * @param activity Activity
     * @param request 登陆参数
     * @param callback 回调
     */
    public void loginWithGooglePlayGame(Context activity,
                                        final LoginWithGooglePlayGameRequest request,
                                        final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        // A null request is allowed: it gives createAcc false and a null active code, and the task
        // still runs with only the context.
        boolean createAcc = (request!=null&&request.isCreateAccount());
        String activeCode = (request==null)?null:request.getActiveCode();
        // GoogleLoginCommand receives the context, the create-account flag and the active code,
        // packed into a FlaggedTextTask.
        Task.runTask(GoogleLoginCommand.class,
                new FlaggedTextTask(
                        activity,
                        createAcc,
                        activeCode),
                new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        // A null callback discards the outcome, but the task still runs. On
                        // success the returned LoginResult is wrapped, so a null message yields a
                        // result that holds a null token.
                        if(callback!=null){
                            if(taskResult.isSuccess())
                                callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(taskResult.getMessage())));
                            else callback.failure(taskResult.getError());
                        }
                    }
                });

    }

    /**
     * 使用微信账号登陆
     * @param activity Activity
     * @param request 登陆参数
     * @param callback 回调
     */
    public void loginWithWeChat(Context activity,
                                final LoginWithWeChatRequest request,
                                final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        boolean createAcc = (request!=null&&request.isCreateAccount());
        String activeCode = (request==null)?null:request.getActiveCode();
        // Same flow as the Google login, except that WeChatLoginCommand runs.
        Task.runTask(WeChatLoginCommand.class,
                new FlaggedTextTask(
                        activity,
                        createAcc,
                        activeCode),
                new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        if(callback!=null){
                            if(taskResult.isSuccess())
                                callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(taskResult.getMessage())));
                            else callback.failure(taskResult.getError());
                        }
                    }
                });
    }

    /**
     * 使用 Facebook 账号登陆
     * @param activity Activity
     * @param request 登陆参数
     * @param callback 回调
     */
    public void loginWithFacebook(Context activity,
                                  final LoginWithFacebookRequest request,
                                  final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        boolean createAcc = (request!=null&&request.isCreateAccount());
        String activeCode = (request==null)?null:request.getActiveCode();
        // Same request handling as the other third-party logins, with LoginFacebookTask as the
        // task class.
        Task.runTask(LoginFacebookTask.class,
                new FlaggedTextTask(
                        activity,
                        createAcc,
                        activeCode),
                new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        if(callback!=null){
                            if(taskResult.isSuccess())
                                callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(taskResult.getMessage())));
                            else callback.failure(taskResult.getError());
                        }

                    }
                });

    }

    /**
     * 使用 oppo net 账号登陆
     * @param activity Activity
     * @param request 登陆参数
     * @param callback 回调
     */
    public void loginWithOppoNet(Context activity,
                                 final LoginWithOppoNetRequest request,
                                 final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        boolean createAcc = (request!=null&&request.isCreateAccount());
        String activeCode = (request==null)?null:request.getActiveCode();
        // Same flow again, with OppoLoginCommand as the task class.
        Task.runTask(OppoLoginCommand.class,
                new FlaggedTextTask(
                        activity,
                        createAcc,
                        activeCode),
                new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        if(callback!=null){
                            if(taskResult.isSuccess())
                                callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(taskResult.getMessage())));
                            else callback.failure(taskResult.getError());
                        }
                    }
                });

    }

    /**
     * 使用设备 id 登陆
     * @param activity Activity
     * @param request 登陆参数
     * @param callback 回调
     */
    public void loginWithDevice(Context activity,
                                final LoginWithDeviceRequest request,
                                final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        boolean createAcc = (request!=null&&request.isCreateAccount());
        String activeCode = (request==null)?null:request.getActiveCode();
        // Device login uses the same request handling, so a null request also starts
        // LoginDeviceTask with the flag false and no active code.
        Task.runTask(LoginDeviceTask.class,
                new FlaggedTextTask(
                        activity,
                        createAcc,
                        activeCode),
                new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        if(callback!=null){
                            if(taskResult.isSuccess())
                                callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(taskResult.getMessage())));
                            else callback.failure(taskResult.getError());
                        }
                    }
                });

    }


    /**
     * 获取手机验证码
     * @param phoneNumber 手机号码
     * @param callback 回调
     */
    public void fetchMobileAuthCode(final Context activity,
                                    String phoneNumber,
                                    final BranelinSDKCallback<String> callback){
        // The phone number is the only input. The create-account flag is fixed at false and the
        // last slot is null. On success the task's String message is passed through unchanged.
        Task.runTask(SendMobileAuthCodeTask.class,
                new CaptionedTask(activity, false, phoneNumber, null),
                new Task.FinishCallback<String>() {
                    @Override
                    public void onFinish(TaskResult<String> taskResult) {
                        if(callback!=null)
                            if(taskResult.isSuccess())callback.success(taskResult.getMessage());
                            else callback.failure(taskResult.getError());
                    }
                });
    }

    /**
     * 使用手机号登陆
     * @param activity Activity
     * @param request 登陆参数
     * @param callback 回调
     */
    public void loginWithMobile(Context activity,
                                LoginWithMobileRequest request,
                                final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        CaptionedTask task;
        // With a request, its create-account flag, phone number and active code fill the
        // CaptionedTask, and its verification code becomes the title. Without a request, every
        // slot is false or null and no title is set.
        if(request!=null){
            task = new CaptionedTask(
                    activity,
                    request.isCreateAccount(),
                    request.getPhoneNumber(),
                    request.getActiveCode());
            task.setTitle(request.getCode());
        }else{
            task = new CaptionedTask(
                    activity,
                    false,
                    null,
                    null);
        }

        // Mobile login runs DefaultLoginCommand and wraps the LoginResult in an access token, the
        // same way the third-party logins do.
        Task.runTask(DefaultLoginCommand.class, task, new Task.FinishCallback<LoginResult>() {
            @Override
            public void onFinish(TaskResult<LoginResult> taskResult) {
                if(callback!=null)
                    if(taskResult.isSuccess())callback.success(
                            new BranelinSDKLoginResult(
                                    BranelinSDKAccessToken.parse(taskResult.getMessage())));
                    else callback.failure(taskResult.getError());
            }
        });
    }

    /**
     * 获取邮箱验证码
     * @param email 邮箱
     * @param callback 回调
     */
    public void fetchEmailAuthCode(String email,
                                   final BranelinSDKCallback<String> callback){
        // This method takes no context, so the ShareContent gets null in that slot. The email goes
        // in the last slot, with the flag false and no active code.
        Task.runTask(EmailAuthCodeTask.class,
                new ShareContent(null, false, null, email), new Task.FinishCallback<String>() {
                    @Override
                    public void onFinish(TaskResult<String> taskResult) {
                        if(callback!=null)
                            if(taskResult.isSuccess())callback.success(taskResult.getMessage());
                            else callback.failure(taskResult.getError());
                    }
                });
    }

    /**
     * 使用邮箱登陆
     * @param activity Activity
     * @param request 登陆参数
     * @param callback 回调
     */
    public void loginWithEmail(Context activity,
                               final LoginWithEmailRequest request,
                               final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        ShareContent task;
        if(request!=null){
            // Blank codes such as "" or "   " become null here, so the flag on the next line is
            // false for them. A code like "123456" stays, sets the flag true, and is also set as
            // the title.
            if(StringUtil.isBlank(request.getCode()))request.setCode(null);
            // The second slot is true only when a non-blank code was given. The active code and
            // the email fill the remaining slots.
            task = new ShareContent(activity, request.getCode()!=null, request.getActiveCode(), request.getEmail());
            task.setTitle(request.getCode());
            // The password travels in the icon URL slot of the ShareContent.
            task.setIconUrl(request.getPassword());
        }else{
            // A null request still starts the task, with the flag false and no email or active
            // code.
            task = new ShareContent(activity, false, null,null);
        }

        // Email login runs LoginEmailTask, and the result is wrapped as a login result
        // like the other login methods.
        Task.runTask(LoginEmailTask.class,
                task,
                new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        if(callback!=null)
                            if(taskResult.isSuccess())callback.success(
                                    new BranelinSDKLoginResult(
                                            BranelinSDKAccessToken.parse(taskResult.getMessage())));
                            else callback.failure(taskResult.getError());
                    }
                });
    }

    /**
     * 登出
     * @param activity Activity
     * @param callback 回调
     */
    public void logout(Context activity, final BranelinSDKCallback<String> callback){
        // Logout sends only the context, and on success the task's String message goes to the
        // callback.
        Task.runTask(LogoutCommand.class,
                new TaskRequest(activity),
                new Task.FinishCallback<String>() {
                    @Override
                    public void onFinish(TaskResult<String> taskResult) {
                        if(callback!=null)
                            if(taskResult.isSuccess())callback.success(taskResult.getMessage());
                            else callback.failure(taskResult.getError());
                    }
                });
    }

    /**
     * 重置密码
     * @param activity Activity
     * @param email 绑定的邮箱
     * @param code 验证码
     * @param password 新密码
     * @param callback 回调
     */
    public void resetPasswordWithEmail(Context activity,
                                       String email,
                                       String code,
                                       String password,
                                       final BranelinSDKCallback<String> callback){
        // The email fills the last constructor slot, the verification code goes in the icon URL
        // slot and the new password in the title slot.
        ShareContent task = new ShareContent(activity, false, null, email);
        task.setIconUrl(code);
        task.setTitle(password);
        Task.runTask(ModifyPasswordCmd.class,
                task,
                new Task.FinishCallback<String>() {
                    @Override
                    public void onFinish(TaskResult<String> taskResult) {
                        // On success the callback receives the literal string "success", not the
                        // task's message.
                        if(callback!=null)
                            if(taskResult.isSuccess())callback.success("success");
                            else callback.failure(taskResult.getError());
                    }
                });

    }


    /**
     * 验证session_token
     * @param activity Activity
     * @param sessionToken sessionToken
     * @param callback 回调
     */
    public void verifySessionToken(Context activity,
                                   String sessionToken,
                                   final BranelinSDKCallback<String> callback){
        // The session token is the second argument to EmailTask, and on success the validation
        // task's String message is passed through.
        Task.runTask(TokenValidationTask.class,
                new EmailTask(activity, sessionToken),
                new Task.FinishCallback<String>() {
                    @Override
                    public void onFinish(TaskResult<String> taskResult) {
                        if(callback!=null)
                            if(taskResult.isSuccess())callback.success(taskResult.getMessage());
                            else callback.failure(taskResult.getError());
                    }
                });
    }


    /**
     * 添加谷歌账号
     * @param activity Activity
     * @param callback 回调
     */
    public void linkGooglePlayGame(Context activity, final BranelinSDKCallback<LinkResult> callback){
        // Passes a null request, which the overload it calls never reads.
        linkGooglePlayGame(activity, null, callback);
    }

    /**
     * 添加谷歌账号
     * @param activity Activity
     * @param request 添加参数
     * @param callback 回调
     */
    @SuppressWarnings("unused")
    public void linkGooglePlayGame(Context activity,
                                   LinkRequest request,
                                   final BranelinSDKCallback<LinkResult> callback){
        // The request is not used. The LoginResult from the task is dropped, and an empty
        // LinkResult is reported on success.
        Task.runTask(LinkGooglePlayGameTask.class,
                new TaskRequest(activity), new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        if(callback!=null){
                            if(taskResult.isSuccess()){
                                callback.success(new LinkResult());
                            }else{
                                callback.failure(taskResult.getError());
                            }
                        }
                    }
                });
    }

    /**
     * 添加微信号
     *
     * @param activity Activity
     * @param callback 回调
     */
    public void linkWeChat(Context activity, final BranelinSDKCallback<LinkResult> callback) {
        // Passes a null request, which the two-request overload never reads.
        linkWeChat(activity, null, callback);
    }

    /**
     * 添加微信号
     * @param activity Activity
     * @param request 添加参数
     * @param callback 回调
     */
    @SuppressWarnings("unused")
    public void linkWeChat(Context activity,
                                   LinkRequest request,
                                   final BranelinSDKCallback<LinkResult> callback){
        // WeChat linking follows the Google linking flow. Only the context reaches LinkWeChatTask,
        // the request is ignored, and success reports an empty LinkResult.
        Task.runTask(LinkWeChatTask.class,
                new TaskRequest(activity), new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        if(callback!=null){
                            if(taskResult.isSuccess()){
                                callback.success(new LinkResult());
                            }else{
                                callback.failure(taskResult.getError());
                            }
                        }
                    }
                });
    }

    /**
     * 添加 Facebook 账号
     * @param activity Activity
     * @param callback 回调
     */
    public void linkFacebook(Context activity, final BranelinSDKCallback<LinkResult> callback){
        // Passes a null request, which the overload ignores.
        linkFacebook(activity, null, callback);
    }

    /**
     * 添加 Facebook 账号
     * @param activity Activity
     * @param request 添加参数
     * @param callback 回调
     */
    @SuppressWarnings("unused")
    public void linkFacebook(Context activity,
                                   LinkRequest request,
                                   final BranelinSDKCallback<LinkResult> callback){
        // Same linking flow with LinkFacebookTask. The LoginResult is dropped and success gives an
        // empty LinkResult.
        Task.runTask(LinkFacebookTask.class,
                new TaskRequest(activity), new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        if(callback!=null){
                            if(taskResult.isSuccess()){
                                callback.success(new LinkResult());
                            }else{
                                callback.failure(taskResult.getError());
                            }
                        }
                    }
                });
    }

    /**
     * 添加邮箱
     * @param activity Activity
     * @param request 添加参数
     * @param callback 回调
     */
    @SuppressWarnings("unused")
    public void linkEmail(Context activity,
                          LinkWithEmailRequest request,
                          final BranelinSDKCallback<LinkResult> callback){
        ShareContent task;
        if(request!=null){
            // Unlike loginWithEmail, blank codes are not turned into null here. An empty string ""
            // still sets the flag true, and only a null code sets it false. The active-code slot
            // is always null for linking.
            task = new ShareContent(activity, request.getCode()!=null, null, request.getEmail());
            // As in email login, the password goes in the icon URL slot and the code in the title
            // slot.
            task.setIconUrl(request.getPassword());
            task.setTitle(request.getCode());
        }else{
            task = new ShareContent(activity, false, null, null);
        }

        // The LoginResult from LinkEmailTask is dropped, and success reports an empty LinkResult.
        Task.runTask(LinkEmailTask.class,
                task,
                new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        if(callback!=null){
                            if(taskResult.isSuccess()){
                                callback.success(new LinkResult());
                            }else{
                                callback.failure(taskResult.getError());
                            }
                        }
                    }
                });

    }

    /**
     * 获取当前用户关联的所有账号
     * @param activity Activity
     * @param callback 回调
     */
    public void fetchCurrentLinkedAccount(Context activity, BranelinSDKCallback<FetchLinkedAccountResult> callback){
        // Passes a null request, which the overload does not read.
        fetchCurrentLinkedAccount(activity, null, callback);
    }

    /**
     * 获取当前用户关联的所有账号
     * @param activity Acitivty
     * @param request 获取可以的参数，暂时没有真用
     * @param callback 回调
     */
    @SuppressWarnings("unused")
    public void fetchCurrentLinkedAccount(Context activity,
                                          FetchLinkedAccountRequest request,
                                          BranelinSDKCallback<FetchLinkedAccountResult> callback){
        // No task runs here. The linked accounts come from the stored current login result, read
        // synchronously.
        LoginResult loginResult = AccountStore.get(activity).getCurrentAccount();
        if(loginResult!=null){
            BranelinSDKLinkedAccount linkedAccount = new BranelinSDKLinkedAccount();
            // JsonBinder fills the new BranelinSDKLinkedAccount from that login result, the same
            // way BranelinSDKAccessToken.parse fills a token.
            JsonBinder.bind(linkedAccount, loginResult);
            // Both branches call the callback directly, before this method returns, so a callback
            // is required here.
            callback.success(new FetchLinkedAccountResult(linkedAccount));
        }else{
            // With no stored account, failure is reported with error code 10021 and the message
            // "notLogin".
            callback.failure(BranelinSDKError.newBuilder(10021)
                    .setMessage("notLogin")
                    .build());
        }

    }


    /**
     * 自动登陆
     * @param ac Activity
     * @param callback 回调
     */
    public void autoLoginAndLink(Activity ac, final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        // Passes Unknow, so the page name given to LoginTask is "UNKNOW".
        autoLoginAndLink(ac, BranelinSDKAccountType.Unknow, callback);
    }

    /**
     * 使用谷歌优先的自动登陆
     * @param ac Activity
     * @param callback 回调
     */
    public void autoLoginAndLinkWithGooglePlayPriority(Activity ac, final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        // Each priority variant logs its own name and then passes one account-type constant to
        // autoLoginAndLink.
        Log.i("LManager", "autoLoginAndLinkWithGooglePlayPriority");
        autoLoginAndLink(ac, BranelinSDKAccountType.Google, callback);
    }


    /**
     * 使用微信优先的自动登陆
     * @param ac Activity
     * @param callback 回调
     */
    public void autoLoginAndLinkWithWeChatPriority(Activity ac, final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        Log.i("LManager", "autoLoginAndLinkWithWeChatPriority");
        autoLoginAndLink(ac, BranelinSDKAccountType.WeChat, callback);
    }


    /**
     * 使用 Facebook 优先的自动登陆
     * @param ac Activity
     * @param callback 回调
     */
    public void autoLoginAndLinkWithFacebookPriority(Activity ac, final BranelinSDKCallback<BranelinSDKLoginResult> callback){
        Log.i("LManager", "autoLoginAndLinkWithFacebookPriority");
        autoLoginAndLink(ac, BranelinSDKAccountType.Facebook, callback);
    }

    /**
     * 自动登陆
     * @param ac Activity
     * @param type 优先的账号类型
     * @param callback 回调
     */
    public void autoLoginAndLink(
            Activity ac,
            BranelinSDKAccountType type, final BranelinSDKCallback<BranelinSDKLoginResult> callback){

        // The type's name becomes the page on the PageLauncher; for example, Google gives
        // "GOOGLE_PLAY_GAME". The type must be non-null because getName is called on it.
        Task.runTask(LoginTask.class,
                new PageLauncher(ac).setPage(type.getName()), new Task.FinishCallback<LoginResult>() {
                    @Override
                    public void onFinish(TaskResult<LoginResult> taskResult) {
                        // This method branches on hasError() instead of isSuccess(). Any result
                        // without an error counts as success, and its message is parsed into an
                        // access token, which is null when the message is null.
                        if(taskResult.hasError()){
                            if(callback!=null)callback.failure(taskResult.getError());
                        }else{
                            if(callback!=null)
                                callback.success(
                                        new BranelinSDKLoginResult(
                                                BranelinSDKAccessToken.parse(taskResult.getMessage())));
                        }
                    }
                });
    }


    /**
     * 最近一次登陆类型
     * @param activity Activity
     * @return 最近登陆账号类型
     */
    @SuppressWarnings("unused")
    public BranelinSDKAccountType lastLoginType(Context activity){
        // Reads the last login type that LoginManager recorded for this context.
        Account.AccountType accountType = LoginManager.getInstance().getLastLoginType(activity);

        String typeName = null;

        if(accountType!=null){
            typeName = accountType.getName();
        }
        // A missing type or a blank name gives null. Any other name goes through parse, so
        // "DEVICE" gives Device and an unrecognised name gives Unknow.
        return StringUtil.isBlank(typeName)?null:BranelinSDKAccountType.parse(typeName);
    }




}
