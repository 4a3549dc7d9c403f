/*
 * Logs a user in through a pluggable channel, sends the resulting credential to the SDK server,
 * and links further channels to the logged-in account. The public entry points go through
 * LoginAdditionAccountTask into loginWithProvider, which picks a provider from the map built by
 * reflection in the constructor, runs its login, and passes the credential to loginSdkServer. A
 * provider error with 10012, or a first server reply with status 5005, switches to a relogin that
 * resends the relogin token of the stored last account. On success the singleton stores the
 * account in its currentAccount field and in AccountStore, sets the session-token header, and
 * notifies listeners. Binding reads the current account from AccountStore, runs the provider, and
 * posts the credential to the link endpoint. Retention dates and flags in preferences drive two
 * one-time AppsFlyerLib events.
 */
package account;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.base.id.Puid;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.customer.CustomerUnreadManager;
import com.branelin.sdk.login.wechat.WeChatLoginManager;

import command.core.SingleTask;
import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

import service.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;

import app.api.LinkApi;
import app.api.LoginApi;
import app.googlelogin.GoogleLoginManager;
import app.request.RequestSender;
import app.request.Response;

import session.AccountStore;
import session.LoginResult;
import email.EmailLogin;

import mobile.MobileLogin;
import oppo.OppoLogin;
import social.facebook.FacebookLogin;
import vivo.VivoLogin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录管理：渠道登录、账号绑定及重新登录流程
 */
public class LoginManager{

    /**
     * 当线上account变化时会自动回调
     */
    public interface LoginChangeListener{
        /**
         * Called from notifyListeners after a successful server login, after a successful bind,
         * and when a bind finds the type already linked. No account is passed, so a listener reads
         * the new state through getCurrentAccount.
         */
        void onChanged();
    }

    /**
     * 登录接口回调
     */
    public interface LoginCallback{
        /**
         * For logins, the result is the parsed server account that loginSdkServer has also stored
         * in the currentAccount field. A relogin hands on the same kind of result.
         */
        void onSucceed(LoginResult result);
        /**
         * Codes built in this class include 10012 for a failed request, 10013 for a non-2xx HTTP
         * reply, 10014 for a rejected or missing server status, and 10015 for a reply that cannot
         * be parsed. The checks on input and stored state use 10020, 10021, 10025 and 10026.
         * Provider errors pass through with their own codes.
         */
        void onFail(BranelinSDKError error);
        /**
         * Reached when a provider reports a cancel, or when loginAdditionAccount turns a task
         * error with client code 2 back into a cancel.
         */
        void onCancel();
    }

    /**
     * 绑定接口回调
     */
    public interface BindCallback{
        /**
         * Called both after the link endpoint accepts the bind and when the current account
         * already has the type. A success therefore does not prove that a server call happened.
         */
        void onSucceed();
        /**
         * Receives provider errors unchanged, 10025 for an unsupported type, 10021 when nobody is
         * logged in, 10026 for an empty credential, and the 10012 to 10014 request errors.
         */
        void onFail(BranelinSDKError error);
        void onCancel();
    }


    /**
     * Adapts the callback-based loginWithProvider to the Task framework. Whichever LoginCallback
     * method fires first settles the completer, so each run ends in one complete or fail.
     */
    public static class LoginAdditionAccountTask extends SingleTask<LoginAdditionTaskParams,LoginResult> {

        /**
         * Reads the four request fields and hands them to the singleton's loginWithProvider. The
         * provider login, the server request and any relogin all run before the finisher is
         * called.
         */
        @Override
        protected void onExecute(LoginAdditionTaskParams requestParams, final Task<LoginAdditionTaskParams,LoginResult>.Completer finisher) {
            // The cast holds because LoginAdditionTaskParams only accepts an Activity as its
            // context.
            LoginManager.getInstance().loginWithProvider((Activity)requestParams.getContext(),requestParams.getAccountType(),requestParams.getCreateAccount(),requestParams.getActiveCode(),new LoginCallback() {
                @Override
                public void onSucceed(LoginResult result) {
                    // The LoginResult becomes the task message that loginAdditionAccount reads
                    // back through taskResult.getMessage().
                    finisher.complete(result);
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    // Provider and server errors keep their client codes, and loginAdditionAccount
                    // reports them unchanged through onFail.
                    finisher.fail(error);
                }

                @Override
                public void onCancel() {
                    // A cancel is carried through the task as a failure with client code 2.
                    // loginAdditionAccount turns code 2 back into onCancel.
                    finisher.fail(BranelinSDKError.newBuilder(2).setMessage("loginCancel").build());
                }

            });
        }

        @Override
        public String getTaskName() {
            // Fixed name for this task class. It does not vary with the request.
            return "LoginAdditionAccountTask";
        }
    }


    /**
     * Carries a single login request into LoginAdditionAccountTask. The Activity given to the
     * super constructor is what the task later casts back from getContext.
     */
    static class LoginAdditionTaskParams extends TaskRequest {
        /**
         * Selects the provider through findProvider. loginByDevice and loginWithPhoneCode fix it
         * to device and mobile.
         */
        private Account.AccountType accountType;
        /**
         * Passed down unchanged to loginSdkServer, which sends it as create_account 1 or 0.
         */
        private boolean createAccount;
        /**
         * May be null, as loginByDevice passes. loginSdkServer then leaves active_code out of the
         * request.
         */
        private String activeCode;


        /**
         * Taking an Activity rather than a Context is what makes the cast in onExecute hold.
         */
        LoginAdditionTaskParams(Activity context,Account.AccountType accountType,boolean createAccount,String activeCode) {
           super(context);
           this.accountType = accountType;
           this.createAccount = createAccount;
           this.activeCode = activeCode;
        }

        Account.AccountType getAccountType() {
           return accountType;
        }

        boolean getCreateAccount(){
           return createAccount;
        }

        String getActiveCode(){
           return activeCode;
        }
    }

    /**
     * Reads the stored name of the type of the last successful server login and maps it back to an
     * AccountType. The call never writes anything and never fails on a missing value.
     */
    public Account.AccountType getLastLoginType (Context context){
        Account.AccountType lastLoginType = null;
        if(context!=null){
            // The value is written by saveLastLoginType only after a successful server login. A
            // null context, or a blank or absent value, gives null.
            String lastLoginTypeString = PreferencesUtil.getString(context, lastLoginPrefName, lastLoginKey, null);
            if(!StringUtil.isBlank(lastLoginTypeString)){
                // An unrecognised stored name also ends up as null and is logged as "notFound".
                lastLoginType = Account.AccountType.fromName(lastLoginTypeString);
            }
        }

        // The event is logged on every call, even with a null context, so "notFound" covers both a
        // missing value and a missing context.
        Map<String,String> param = new HashMap<>();
        if(lastLoginType!=null){
            param.put("lastAccountType",lastLoginType.getName());
        }else{
            param.put("lastAccountType","notFound");
        }
        BranelinSDKEvents.logSDKInfo("SDK_getLastLoginType",param,new BranelinSDKModuleInfo("sdk","login"));

        return lastLoginType;
    }

    /**
     * 设备匿名登录
     * @param callback 业务回调
     */
    public void loginByDevice(Activity activity, final LoginCallback callback){
        // Device login always asks to create an account and sends no active code.
        loginAdditionAccount(activity, Account.AccountType.device, true, null, callback);
    }

    /**
     * 手机登录
     * @param activity 上下文
     * @param phoneNumber 手机号
     * @param verifyCode 手机验证码
     * @param activeCode 激活码
     * @param callback 业务回调
     */
    public void loginWithPhoneCode(Activity activity, final String phoneNumber, final String verifyCode, String activeCode, final LoginCallback callback){
        // The callback is called directly here, so it must not be null.
        if(phoneNumber == null || verifyCode == null){
            // Only null is rejected. An empty phone number or code still reaches
            // MobileLogin.configure and the provider.
            callback.onFail(BranelinSDKError.newBuilder(10060).setMessage("phoneNumber is null or code is null").build());
            return;
        }
        // This runs before the login task, so the mobile provider is configured by the time
        // loginWithProvider calls it.
        MobileLogin.configure(phoneNumber, verifyCode);

        // Mobile login also asks to create an account. This call itself passes neither the number
        // nor the code, because the provider already holds them.
        loginAdditionAccount(activity, Account.AccountType.mobile, true, activeCode, callback);
    }

    /**
     * appfly登录事件统计实现
     * @param context 上下文
     */
    private void trackRetention(Context context) {
        // Both target dates are read first. They are yyyyMMdd strings written only by the first
        // branch below.
        String twoDateString = PreferencesUtil.getString(context, loginPrefName, firstLoginTwoDateKey,null);
        String sevenDateString = PreferencesUtil.getString(context, loginPrefName, firstLoginSevenDateKey,null);
        // With a fixed yyyyMMdd pattern, two days can be compared as plain strings with equals.
        // The formatter uses the device's default time zone.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        Date time = new Date(System.currentTimeMillis());
        String today = dayFormat.format(time);
        // The first call, or any call after either date has gone missing, only stores the targets
        // and sends no event. Both targets are recomputed together.
        if(StringUtil.isBlank(twoDateString) || StringUtil.isBlank(sevenDateString)){
            // The retention targets count from today. For a first login on day 10, day 11 is
            // stored as the two-day date and day 16 as the seven-day date.
            Calendar cTwo = Calendar.getInstance();
            cTwo.setTime(time);
            // The next day is computed through the lenient Calendar. A first login on the 30th of
            // a 30-day month stores the 1st of the next month.
            cTwo.set(Calendar.DATE, cTwo.get(Calendar.DATE) + 1);
            // The two-day target is written at once, before the seven-day target is computed.
            twoDateString = dayFormat.format(cTwo.getTime());
            PreferencesUtil.putString(context, loginPrefName, firstLoginTwoDateKey , twoDateString);

            Calendar cSeven = Calendar.getInstance();
            cSeven.setTime(time);
            // The same login stores today plus 6 days. A first login on the 28th of a 31-day month
            // stores the 3rd of the next month.
            cSeven.set(Calendar.DATE, cSeven.get(Calendar.DATE) + 6);
            sevenDateString = dayFormat.format(cSeven.getTime());
            PreferencesUtil.putString(context, loginPrefName, firstLoginSevenDateKey, sevenDateString);
        }else{
            // The two flags are read and handled on their own, so a missed day-2 event does not
            // affect the day-7 check.
            boolean finishTwoRetention = PreferencesUtil.getBoolean(context, loginPrefName, finishTwoRetentionKey,false);
            if(!finishTwoRetention){
                // Only an exact day match fires. The dates are yyyyMMdd strings in the device's
                // local time zone, so a day with no login is never made up later.
                if(today.equals(twoDateString)){
                    // The flag is written before the event is sent, so each retention event fires
                    // at most once per install.
                    PreferencesUtil.putBoolean(context, loginPrefName, finishTwoRetentionKey , true);
                    // Sent with no event values. A login on any day other than the target only
                    // logs a message.
                    String eventName = "sdk_login_retention_2";
                    LogUtil.i("logAFEvent---eventName:" + eventName);
                    // The event goes out on the login path before the server login result is
                    // known.
                    AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
                }else{
                    LogUtil.i("logAFEvent---no next two");
                }

            }else{
                LogUtil.i("logAFEvent---sdk_login_retention_2 had logged");
            }

            // The seven-day check mirrors the two-day check, with its own flag and date. In the
            // day-10 example, logins on days 12 to 15 only log "no next seven".
            boolean finishSevenRetention = PreferencesUtil.getBoolean(context, loginPrefName, finishSevenRetentionKey,false);
            if(!finishSevenRetention){
                // A login on day 16 sends sdk_login_retention_7 and sets the flag, so later day-16
                // logins only log "had logged".
                if(today.equals(sevenDateString)){
                    PreferencesUtil.putBoolean(context, loginPrefName, finishSevenRetentionKey , true);
                    String eventName = "sdk_login_retention_7";
                    LogUtil.i("logAFEvent---eventName:" + eventName);
                    AppsFlyerLib.getInstance().trackEvent(context, eventName, null);
                }else{
                    LogUtil.i("logAFEvent---no next seven");
                }

            }else{
                LogUtil.i("logAFEvent---sdk_login_retention_7 had logged");
            }
        }
    }

    /**
     * 其他登录渠道登录接口
     * @param activity 上下文
     * @param accountType 账户渠道类型
     * @param createAccount 是否强制创建新账号
     * @param activeCode 激活码
     * @param callback 业务回调
     */
    public void loginAdditionAccount(Activity activity, final Account.AccountType accountType,final boolean createAccount,final String activeCode,final LoginCallback callback){
        // The af_login event and the retention check run on every call, before the login task and
        // whatever its outcome.
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", null);
        // Because this runs before the task, the first call stores the retention targets even when
        // the login itself fails or is cancelled.
        trackRetention(activity);
        // The task runs loginWithProvider with these values. onFinish below is the only place on
        // this path where the caller's callback is called.
        Task.runTask(LoginAdditionAccountTask.class, new LoginAdditionTaskParams(activity, accountType, createAccount, activeCode), new Task.FinishCallback<LoginResult>() {
            @Override
            public void onFinish(final TaskResult<LoginResult> taskResult) {
                // With a null callback the task result is dropped, and the success and failure
                // events are not logged either.
                if(callback == null){
                    return;
                }
                // Success carries the LoginResult as the task message, and failure carries the
                // BranelinSDKError.
                if(taskResult.isSuccess()){
                    final LoginResult finalLoginResult = taskResult.getMessage();
                    // The double-brace map is an anonymous HashMap subclass. accountId is left out
                    // when the result is null.
                    BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccountSucceed", new HashMap<String, Object>(){{
                        if(finalLoginResult!=null){
                            put("accountId",finalLoginResult.getAccountId());
                        }
                    }},new BranelinSDKModuleInfo("sdk","login"));
                    callback.onSucceed(taskResult.getMessage());
                }else{
                    // Every failure is logged here, including the cancels that are reported as
                    // onCancel below.
                    BranelinSDKEvents.logSDKError("SDK_loginAdditionAccountFail", new HashMap<String, Object>(){{
                        put("error",taskResult.getError());
                    }},taskResult.getError(),new BranelinSDKModuleInfo("sdk","login"));
                    // Client code 2 means cancel. Any task error with that code reaches the caller
                    // as onCancel, not onFail.
                    if(taskResult.getError().getClientCode() == 2){
                        callback.onCancel();
                    }else{
                        // Any other code, from a provider or from the server request, is passed
                        // through unchanged.
                        callback.onFail(taskResult.getError());
                    }
                }
            }
        });
    }

    public void loginWithProvider(final Activity activity, final Account.AccountType accountType,final boolean createAccount,final String activeCode,final LoginCallback callback){
        // Logged on every provider login with the type name, or "empty" when the type is null.
        BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccount", new HashMap<String, Object>(){{
            put("accountType",accountType == null ? "empty" : accountType.getName());
        }},new BranelinSDKModuleInfo("sdk","login"));
        // findProvider reads the map built in the constructor. The device entry hands out a new
        // DeviceLoginManager on each lookup.
        AccountManager provider = findProvider(accountType);
        if(provider == null){
            if (callback != null) {
                // A relogin whose last account lacks the type uses the same code 10025. The
                // message tells the two cases apart.
                callback.onFail(BranelinSDKError.newBuilder(10025).setMessage("BaseAdditionLoginManager not found for " + accountType).build());
            }
            return;
        }
        // The provider performs the channel's own sign-in. Exactly one of its three callbacks
        // continues this flow.
        provider.login(activity, new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(Account info) {
                // Only the log needs the null check. The credential is passed on whether or not it
                // is null.
                if(info!=null){
                    LogUtil.e("testLog CmdLogin onSucceed:" + info.getAccountName());
                }
                // A null info reaches loginSdkServer, which fails it with 10020.
                loginWithInfo(activity,info, createAccount, activeCode,callback);
            }

            @Override
            public void onError(BranelinSDKError error) {
                LogUtil.e("testLog loginAdditionAccount onFail:" + error.toString());
                // A provider error with client code 10012 falls back to the token relogin of the
                // last account, not to a failure. loginSdkServer uses the same code for a
                // transport failure.
                if (error.getClientCode() == 10012) {
                    // The relogin uses the stored last account, not anything from the failed
                    // provider call. It passes no account name to compare.
                    startRelogin(activity, accountType, callback);
                } else {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            }

            @Override
            public void onCancel() {
                // A provider cancel never reaches the server and never starts a relogin.
                LogUtil.e("testLog loginAdditionAccount onCancel");
                if(callback!=null){
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * 开启重连流程
     * @param context 上下文
     * @param accounttype 账户渠道类型
     * @param callback 业务回调
     */
    private void startRelogin(Context context, Account.AccountType accounttype, final LoginCallback callback) {
        // Both relogin entry points share one flow. This one comes from a provider error and has
        // no account name to check against.
        startReloginFlow(context, accounttype, null, callback);
    }

    private void startReloginFlow(final Context context, final Account.AccountType accounttype, final String relogin_account_id, final LoginCallback callback) {
        // Logs the requested type and the account name to compare, which is null on the
        // provider-error path.
        LogUtil.e("testLogstartReloginFlow accountType：" + accounttype + " accountId：" + relogin_account_id);
        BranelinSDKEvents.logSDKInfo("SDK_startReloginFlow", new HashMap<String, Object>(){{
            put("accounttype",accounttype == null ? "empty" : accounttype.getName());
        }},new BranelinSDKModuleInfo("sdk","login"));
        // Wraps the caller's callback so that every relogin outcome is logged. The early checks
        // below report through it as well.
        final LoginCallback reloginCallback = new LoginCallback() {
            @Override
            public void onSucceed(final LoginResult result) {
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowSucceed", new HashMap<String, Object>(){{
                    // result.getAccountId() is read without a null check. This relies on
                    // loginSdkServer passing only a parsed, non-null account to onSucceed.
                    put("sdkAccountid",result.getAccountId());
                }},new BranelinSDKModuleInfo("sdk","login"));
                if (callback != null) {
                    callback.onSucceed(result);
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_startReloginFlowFail", new HashMap<String, Object>(){{
                    // A null error is logged as "empty" instead of failing.
                    put("error",error == null ? "empty" : error.toString());
                }},error,new BranelinSDKModuleInfo("sdk","login"));
                if (callback != null) {
                    callback.onFail(error);
                }
            }

            @Override
            public void onCancel() {
                // Both the log and the caller see a cancel as a cancel, not as a failure.
                BranelinSDKEvents.logSDKInfo("SDK_startReloginFlowCancel",new BranelinSDKModuleInfo("sdk","login"));
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };

        // The relogin checks run in this order: a last account must exist (10021), it must include
        // the requested type (10025), and any given id must match (10020). startRelogin passes no
        // id, so only the first two checks apply to it.
        final LoginResult lastAccount = AccountStore.get(context).getLastAccount();
        // The last account comes from AccountStore for the given context. It holds the relogin
        // info whose token and names are resent below.
        if (lastAccount == null) {
            reloginCallback.onFail(BranelinSDKError.newBuilder(10021).setMessage("reloginErrorLastAccountEmpty").build());
            return;
        }else{
            // getSummary is used only for this debug log.
            LogUtil.d("testLoglastAccount:" + lastAccount.getSummary());
        }

        // On the 5005 path, the type checked is the type of the login the server just rejected.
        if (!lastAccount.hasAccountType(accounttype)) {
            reloginCallback.onFail(BranelinSDKError.newBuilder(10025).setMessage("reloginErrorLastAccountTypeError").build());
            return;
        }

        // A blank or null relogin id skips the id check.
        if (!StringUtil.isBlank(relogin_account_id) && !lastAccount.hasAccountId(relogin_account_id)) {
            // Reached only from the 5005 path, when the rejected account name differs from every
            // id the last account holds.
            reloginCallback.onFail(BranelinSDKError.newBuilder(10020).setMessage("reloginErrorLastAccountIdError").build());
            return;
        }

        // The relogin request sends createAccount false, no active code and allowRelogin false. Its
        // account type and name come from the stored relogin info, not from the type passed in.
        loginSdkServer(context, new AccountInfo() {
            // AccountInfo is the credential type that loginSdkServer reads. Here it is filled from
            // the stored relogin info, not from a provider.
            @Override
            public Account.AccountType getAccountType() {
                // Each getter reads getReloginInfo() again on every call, so the values follow the
                // stored last account as it is when loginSdkServer reads them.
                return lastAccount.getReloginInfo().getAccountType();
            }

            @Override
            public JSONObject getPayload() {
                // A fresh payload is built on each call, so the object sent holds only the token.
                JSONObject payload = new JSONObject();
                try {
                    // The relogin payload holds only the stored relogin token. A JSONException
                    // leaves the payload empty instead of stopping the request.
                    payload.put("relogin_token", lastAccount.getReloginInfo().getReloginToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return payload;
            }

            @Override
            public String getAccountName() {
                return lastAccount.getReloginInfo().getAccountName();
            }

            @Override
            public String getAuthType() {
                // This becomes auth.method in the request, in place of the provider's own auth
                // type.
                return "RELOGIN_AUTH";
            }
        }, false, null, reloginCallback, false);
    }

    /**
     * Links a further login type to the account already logged in. It checks the provider and the
     * current account, runs the provider login, and then posts the credential through
     * bindAccountToServer. Every outcome goes through bindCallback, which logs it before passing
     * it on.
     */
    public void bindAdditionAccount(final Activity activity, final Account.AccountType accountType, final BindCallback callback){
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccount", new HashMap<String, Object>(){{
            put("bindAccountType",accountType == null ? "empty" : accountType.getName());
        }},new BranelinSDKModuleInfo("sdk","login"));

        // Wraps the caller's callback so that success, failure and cancel are each logged once. It
        // is shared by the early checks, the provider callbacks and bindAccountToServer.
        final BindCallback bindCallback = new BindCallback() {
            @Override
            public void onSucceed() {
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountSucceed", new HashMap<String, Object>(){{
                    put("bindAccountType",accountType == null ? "empty" : accountType.getName());
                }},new BranelinSDKModuleInfo("sdk","login"));
                if(callback!=null){
                    callback.onSucceed();
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_bindAdditionAccountFail", new HashMap<String, Object>(){{
                    put("error",error.toString());
                }},error,new BranelinSDKModuleInfo("sdk","login"));
                if(callback!=null){
                    callback.onFail(error);
                }
            }

            @Override
            public void onCancel() {
                // A cancel from the provider is reported as a cancel and sends no request.
                BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountCancel",new BranelinSDKModuleInfo("sdk","login"));
                if(callback!=null){
                    callback.onCancel();
                }
            }
        };

        // The provider is looked up before the current account is checked. An unsupported type
        // therefore fails with 10025 even when nobody is logged in.
        AccountManager provider = findProvider(accountType);
        // The lookup runs before the current account is read, so a type with no provider is
        // refused without touching AccountStore.
        if(provider == null){
            bindCallback.onFail(BranelinSDKError.newBuilder(10025).setMessage("BaseAdditionLoginManager not found for " + accountType).build());
            return;
        }
        // The current account comes from AccountStore for this activity, not from the
        // currentAccount field that getCurrentAccount returns.
        LoginResult current = AccountStore.get(activity).getCurrentAccount();
        // If the current account already has this type, binding succeeds without any provider
        // login or server call, and listeners are still notified.
        if(current!=null && current.hasAccountType(accountType)){
            //已经登录了这个账号不需要进行任何操作
            bindCallback.onSucceed();
            // Listeners are notified here even though nothing changed on the server.
            notifyListeners();
            return;
        }else if(current == null){
            // A missing current account is reported as 10021, the same code a relogin uses for a
            // missing last account.
            bindCallback.onFail(BranelinSDKError.newBuilder(10021).setMessage("had not Login").build());
            return;
        }

        // The provider signs in the channel to be linked. Its credential, not the current account,
        // is what gets bound.
        provider.login(activity, new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(Account info) {
                if(info!=null){
                    LogUtil.e("testLog bind onSucceed:" + info.getAccountName());
                }
                // A null info is turned into 10026 in bindAccountToServer.
                bindAccountToServer(info, bindCallback);
            }

            @Override
            public void onError(BranelinSDKError error) {
                // Provider errors pass through unchanged. Unlike login, code 10012 here never
                // starts a relogin.
                bindCallback.onFail(error);
            }

            @Override
            public void onCancel() {
                // The cancel reaches the caller through bindCallback, which logs it first.
                bindCallback.onCancel();
            }
        });
    }

    /**
     * 发送绑定请求至服务器
     * @param loginInfo 传入的账户信息
     * @param bindCallback 业务回调
     */
    private void bindAccountToServer(final Account loginInfo, final BindCallback bindCallback) {
        // The provider's account type and name are logged only when a credential is present.
        BranelinSDKEvents.logSDKInfo("SDK_bindAdditionAccountAtSdkServer", new HashMap<String, Object>(){{
            if(loginInfo!=null){
                put("additonAccountType",loginInfo.getAccountType());
                put("additonAccountId",loginInfo.getAccountName());
            }
        }},new BranelinSDKModuleInfo("sdk","login"));
        // 10026 here means the provider reported success but gave no credential.
        if(loginInfo == null){
            if(bindCallback!=null){
                bindCallback.onFail(BranelinSDKError.newBuilder(10026).setMessage("BindError AdditionAccountEmpty").build());
            }
            return;
        }
        JSONObject json_data;
        JSONObject linked_account = new JSONObject();
        // auth holds the provider's method and payload, and linked_account wraps it with the type
        // and account name. Each put has its own try, so one failed put leaves the other fields in
        // place.
        JSONObject auth = new JSONObject();
        try {
            auth.put("method", loginInfo.getAuthType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            auth.put("params", loginInfo.getPayload());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The AccountType object itself is put, not its getName() text as used in the events.
            linked_account.put("type", loginInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linked_account.put("id", loginInfo.getAccountName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linked_account.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        json_data = new JSONObject();
        try {
            // The bind request nests the credential under "linked_account", next to the timestamp.
            json_data.put("linked_account", linked_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The timestamp is in whole seconds, so 1700000000123 ms is sent as 1700000000.
            json_data.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is called only after the timestamp is set. New request fields belong above this
        // call.
        WebUtil.encryptSHA256(json_data);
        // The signed body is sent as a string with the shared header map. After a login that map
        // includes the session-token header.
        ApiFactory.getInstance().create(LinkApi.class).request(HeaderManager.getInstance().getHeadersMap(), json_data.toString())
                .enqueue(new Callback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        LogUtil.e("testLogbindAccount onResponse 0");
                        // A non-2xx reply goes to the else branch and becomes 10013.
                        if(response.isSuccessful()){
                            LogUtil.e("testLogbindAccount onResponse："+response.body().toString());
                            // A 2xx reply can still be a rejected bind. RequestSender.isSuccess
                            // decides from the status object in the body.
                            if(RequestSender.isSuccess(response.body().getStatus())){
                                // The link is recorded in both the in-memory account and the
                                // stored current account before the callback runs.
                                currentAccount.addLinkedAccount(loginInfo);
                                // Both the field and the stored account gain the link, and then
                                // the field is saved with the same true flag that login passes.
                                AccountStore.get(null).getCurrentAccount().addLinkedAccount(loginInfo);
                                AccountStore.get(null).saveAccount(currentAccount, true);
                                // Logged only when the server accepts the bind. It records the
                                // type as text and the provider's account name.
                                BranelinSDKEvents.logSDKInfo("game_account_link_client", new HashMap<String, Object>(){{
                                    put("account_type",loginInfo.getAccountType().toString());
                                    put("game_account_id",loginInfo.getAccountName());
                                }},new BranelinSDKModuleInfo("sdk","login"));

                                if(bindCallback!=null){
                                    bindCallback.onSucceed();
                                }
                                // Listeners run after the caller's callback, in the same order as
                                // in login.
                                notifyListeners();
                            }else{
                                if(bindCallback!=null){
                                    // Both kinds of rejection use 10014. Only the message, and for
                                    // a non-null status the server code and text, tell them apart.
                                    if(response.body().getStatus() == null){
                                        bindCallback.onFail(BranelinSDKError.newBuilder(10014).setMessage("BindError BindSDKStateEmpty").build());
                                    }else{
                                        bindCallback.onFail(BranelinSDKError.newBuilder(10014).setMessage("BindError BindSDKCodeError").setDomainCode(response.body().getStatus().getCode()).setDomainMessage(response.body().getStatus().getMsg()).build());
                                    }
                                }
                            }
                        }else{
                            if(bindCallback!=null){
                                String body=null;
                                try {
                                    // A missing or unreadable error body falls back to the text
                                    // "loginHttpCodeError".
                                    body = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if(body == null){
                                    body = "loginHttpCodeError";
                                }

                                // The HTTP status code is sent as the server code of the 10013
                                // error.
                                bindCallback.onFail(BranelinSDKError.newBuilder(10013).setMessage("BindError BindHttpCodeError").setDomainCode(response.code()).setDomainMessage(body).build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        LogUtil.e("testLogloginAccount onFailure");
                        t.printStackTrace();
                        if(bindCallback!=null){
                            // A failed request gives 10012. In binding it always reaches the
                            // caller as a failure.
                            bindCallback.onFail(BranelinSDKError.newBuilder(10012).setMessage("BindError SDKLoginError").setCause(t).build());
                        }
                    }
                });

    }

    /**
     * 登录流程主函数
     * @param context 上下文
     * @param authInfo 是登录的认证信息
     * @param createAccount 是否要求强制创建新账号
     * @param activeCode 激活码
     * @param callback 业务回调
     */
    private void loginWithInfo(final Context context, final AccountInfo authInfo, boolean createAccount, String activeCode, final LoginCallback callback){
        // Provider logins always allow the 5005 relogin. Only the relogin request turns it off, so
        // a relogin never starts a second relogin.
        loginSdkServer(context, authInfo, createAccount, activeCode, callback, true);
    }

    /**
     * 向SDK服务器发送登录请求，服务器返回5005时可转入重新登录流程
     */
    private void loginSdkServer(final Context context, final AccountInfo authInfo, boolean createAccount, String activeCode, final LoginCallback callback, final boolean allowRelogin) {
        // Catches a null credential from a provider's onSuccess before any logging or request.
        if(authInfo == null){
            if(callback!=null){
                callback.onFail(BranelinSDKError.newBuilder(10020).setMessage("SdkLoginInfoEmpty").build());
            }
            return;
        }
        // Logged before the unknown-type check, so refused unknown types still show up in this
        // event.
        BranelinSDKEvents.logSDKInfo("SDK_loginSdkServer", new HashMap<String, Object>(){{
            put("accountype",authInfo.getAccountType().getName());
            put("accountid",authInfo.getAccountName());
        }},new BranelinSDKModuleInfo("sdk","login"));
        // An unknown type is refused on the client with 10026 and is never sent.
        if (Account.AccountType.unknown.equals(authInfo.getAccountType())) {
            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(10026).setMessage("cannotLoginWithUnknowAccuntType").build());
            }
            return;
        }
        JSONObject json_data;
        JSONObject linked_account = new JSONObject();
        // The auth and linked_account objects have the same shape as in bindAccountToServer, built
        // with one try per field.
        JSONObject auth = new JSONObject();
        try {
            auth.put("method", authInfo.getAuthType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            auth.put("params", authInfo.getPayload());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linked_account.put("type", authInfo.getAccountType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linked_account.put("id", authInfo.getAccountName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            linked_account.put("auth", auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // active_code is added only when it is not blank.
        if(!StringUtil.isBlank(activeCode)){
            try {
                // The code is sent inside the credential object, not at the top level of the
                // request.
                linked_account.put("active_code", activeCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        json_data = new JSONObject();
        try {
            // The login request uses the key "link_account". The bind request uses
            // "linked_account".
            json_data.put("link_account", linked_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The timestamp is in whole seconds, as in bindAccountToServer.
            json_data.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try{
            // create_account is sent as the number 1 or 0, not as a JSON boolean.
            json_data.put("create_account", createAccount ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is called on the finished request object, after the timestamp and create_account
        // are set. New request fields belong above this call.
        WebUtil.encryptSHA256(json_data);

        LogUtil.e("testLogloginSdkAccount jsonRequestObject built");
        // Sent to LoginApi with the shared headers. The reply arrives in the Retrofit callback
        // below, after this method has already returned.
        ApiFactory.getInstance().create(LoginApi.class).request(HeaderManager.getInstance().getHeadersMap(), json_data.toString())
            .enqueue(new Callback<Response>() {
                @Override
                public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                    LogUtil.e("testLogloginAccount onResponse 0");
                    if(response.isSuccessful()){
                        LogUtil.e("testLogloginAccount onResponse："+response.body().toString());
                        // A 2xx reply is a login only when RequestSender.isSuccess accepts its
                        // status.
                        if(RequestSender.isSuccess(response.body().getStatus())){
                            // currentAccount is assigned before the null check, so a failed parse
                            // leaves the field null.
                            currentAccount = LoginResult.fromJson(response.body().getData());
                            if(currentAccount == null){
                                callback.onFail(BranelinSDKError.newBuilder(10015).setMessage("LoginSDKParseServiceInfoError").build());
                            }else{
                                // The order matters here. The account and last login type are
                                // stored and the session-token header is set before onSucceed, so
                                // calls made from the callback already carry the new session.
                                // Listeners and polling start after the callback.
                                AccountStore.get(context).saveAccount(currentAccount, true);
                                // The type stored is that of the credential sent. After a relogin
                                // it is the stored relogin info's type.
                                saveLastLoginType(context, authInfo.getAccountType());
                                BranelinSDKEvents.logSDKInfo("game_account_login_client", new HashMap<String, Object>(){{
                                    put("account_type",authInfo.getAccountType().toString());
                                    put("game_account_id",authInfo.getAccountName());
                                }},new BranelinSDKModuleInfo("sdk","login"));
                                // The header is replaced in the shared HeaderManager, so every
                                // later request, including bind, sends the new session.
                                HeaderManager.getInstance().putHeader("session-token",currentAccount.getSessionToken());
                                if(callback!=null){
                                    callback.onSucceed(currentAccount);
                                }
                                // Listeners run after the login callback, not before it.
                                notifyListeners();
                                // Polling starts after every successful login, relogins included.
                                CustomerUnreadManager.getInstance().startPolling();
                            }
                        }else{
                            if(response.body().getStatus() == null){
                                if(callback!=null) {
                                    callback.onFail(BranelinSDKError.newBuilder(10014).setMessage("LoginSDKStateEmpty").build());
                                }
                            }else if(allowRelogin && response.body().getStatus().getCode() == 5005){
                                // The relogin checks the stored last account against this
                                // credential's type and account name, so it goes ahead only when
                                // the rejected login was for that stored account.
                                startReloginFlow(context, authInfo.getAccountType(), authInfo.getAccountName(), new LoginCallback() {
                                    @Override
                                    public void onSucceed(LoginResult result) {
                                        if (callback != null) {
                                            callback.onSucceed(result);
                                        }
                                    }

                                    @Override
                                    public void onFail(BranelinSDKError error) {
                                        if (callback != null) {
                                            callback.onFail(error);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (callback != null) {
                                            callback.onCancel();
                                        }
                                    }
                                });
                            }else{
                                if(callback!=null) {
                                    // The server's code and message go into the domain fields. For
                                    // example, a 5005 on a relogin request arrives as 10014 with
                                    // domain code 5005.
                                    callback.onFail(BranelinSDKError.newBuilder(10014).setMessage("LoginSDKCodeError").setDomainCode(response.body().getStatus().getCode()).setDomainMessage(response.body().getStatus().getMsg()).build());
                                }
                            }
                        }
                    }else{
                        if(callback!=null){
                            String body=null;
                            try {
                                // A missing or unreadable error body falls back to the text
                                // "loginHttpCodeError".
                                body = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if(body == null){
                                body = "loginHttpCodeError";
                            }

                            // The HTTP status becomes the domain code. A 500 reply, for example,
                            // gives 10013 with domain code 500 and the error body text.
                            callback.onFail(BranelinSDKError.newBuilder(10013).setMessage("LoginHttpCodeError").setDomainCode(response.code()).setDomainMessage(body).build());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Response> call, Throwable t) {
                    // A failed request gives 10012, the same code that makes loginWithProvider
                    // start a relogin when a provider sends it.
                    LogUtil.e("testLogloginAccount onFailure");
                    t.printStackTrace();
                    if(callback!=null){
                        // 10012 marks a transport failure. The same code from a provider is what
                        // starts a relogin in loginWithProvider.
                        callback.onFail(BranelinSDKError.newBuilder(10012).setMessage("SDKLoginError").setCause(t).build());
                    }
                }
            });
    }


    /**
     * Stores the value that getLastLoginType reads back. It is called only after the server has
     * accepted the login and the account has been saved.
     */
    private void saveLastLoginType(Context context,Account.AccountType accountType){
        try{
            // Every Throwable is swallowed, so a failed write never affects the login result.
            PreferencesUtil.putString(context, lastLoginPrefName, lastLoginKey, accountType.getName());
        }catch (Throwable e){

        }
    }

    /**
     * Called after a successful login, after a successful bind, and when a bind finds the type
     * already linked.
     */
    private void notifyListeners(){
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside onChanged. Listeners run on the thread that delivered the login or bind result.
        if(listeners.size() > 0) {
            // Listeners run in the order they were added. An exception thrown by one stops the
            // rest.
            for (LoginChangeListener listener : listeners) {
                listener.onChanged();
            }
        }
    }

    /**
     * Only the constructor writes this map, and findProvider reads it. Keys are AccountType names.
     */
    private Map<String, LoginProviderEntry> providers = new HashMap<>();

    /**
     * The instance is created on the first getInstance call, and class initialisation makes that
     * creation happen only once.
     */
    private static class InstanceHolder {
        /**
         * getInstance returns this single instance, so all entry points share currentAccount,
         * listeners and providers.
         */
        static LoginManager instance = new LoginManager();
    }

    /**
     * 可拨插登录渠道实例获取
     * @param accountType 账户渠道类型
     * @return 返回对应的AccountManager
     */
    private AccountManager findProvider(Account.AccountType accountType) {
        // The lookup is by type name, matching the keys written in the constructor. An
        // unregistered type returns null.
        LoginProviderEntry providerEntry = providers.get(accountType.getName());
        if (providerEntry == null) {
            return null;
        } else {
            // getProvider is called on every lookup, so each entry decides whether its manager is
            // shared or new.
            return providerEntry.getProvider();
        }
    }

    /**
     * 注册登录渠道
     */
    interface LoginProviderEntry {
        /**
         * The manager that runs this channel's sign-in for both login and bind.
         */
        AccountManager getProvider();

        /**
         * Gives the key under which the constructor registers the entry. It must match the type
         * that callers pass.
         */
        Account.AccountType getAccountType();
    }

    public static LoginManager getInstance(){
        // Triggers InstanceHolder's initialisation on the first call, which runs the
        // reflection-based provider registration.
        return InstanceHolder.instance;
    }

    /**
     * 获取线上账户
     * @return 返回线上账户
     */
    public LoginResult getCurrentAccount() {
        // Returns the field set by the last successful server login or by setCurrentAccount. It
        // may differ from AccountStore's current account, which bind reads.
        return currentAccount;
    }

    public void setCurrentAccount(LoginResult result){
        // Replaces only the field. Nothing is saved, no header is set, and listeners are not
        // notified.
        currentAccount = result;
    }

    /**
     * LoginChangeListener回调集合
     */
    private List<LoginChangeListener> listeners;

    /**
     * 添加LoginChangeListener
     * @param listener Listener
     */
    public void addListener(LoginChangeListener listener){
        // There is no duplicate check, so a listener added twice runs twice on each change.
        listeners.add(listener);
    }

    /**
     * 删除Listener
     * @param listener oldListener
     */
    public void removeListener(LoginChangeListener listener){
        // Removes one matching entry, compared with equals. An absent listener leaves the list
        // unchanged.
        listeners.remove(listener);
    }


    /**
     * 当前登录的账号
     */
    private LoginResult currentAccount = null;

    /**
     * 在此添加新的登录渠道支持
     */
    static class LoginProviders {
        /**
         * Every class declared here is instantiated by reflection in the LoginManager
         * constructor. Each one must stay a static class with a no-argument constructor.
         */
        static class DeviceProviderEntry implements LoginProviderEntry {
            @Override
            public Account.AccountType getAccountType() {
                // Registers the entry under the device type, the type that loginByDevice requests.
                return Account.AccountType.device;
            }

            @Override
            public AccountManager getProvider() {
                // Every lookup gets a fresh DeviceLoginManager. The other entries return shared
                // instances.
                return new DeviceLoginManager();
            }
        }

        /**
         * Returns the shared MobileLogin that loginWithPhoneCode configures just before a mobile
         * login.
         */
        static class PhoneLoginProvider implements LoginProviderEntry {
            @Override
            public Account.AccountType getAccountType() {
                return Account.AccountType.mobile;
            }

            @Override
            public AccountManager getProvider() {
                return MobileLogin.getInstance();
            }
        }

        /**
         * Registers the shared WeChatLoginManager under the wechat type.
         */
        static class WeChatLoginProvider implements LoginProviderEntry {
            @Override
            public Account.AccountType getAccountType() {
                return Account.AccountType.wechat;
            }

            @Override
            public AccountManager getProvider() {
                return WeChatLoginManager.getInstance();
            }
        }

        /**
         * Registers the shared EmailLogin under the email type.
         */
        static class EmailLoginProvider implements LoginProviderEntry {
            @Override
            public Account.AccountType getAccountType() {
                return Account.AccountType.email;
            }

            @Override
            public AccountManager getProvider() {
                return EmailLogin.getInstance();
            }
        }

        /**
         * Registers the shared FacebookLogin under the facebook type.
         */
        static class FacebookLoginProvider implements LoginProviderEntry {
            @Override
            public Account.AccountType getAccountType() {
                return Account.AccountType.facebook;
            }

            @Override
            public AccountManager getProvider() {
                return FacebookLogin.getInstance();
            }
        }

        /**
         * Registers the shared VivoLogin under the vivoNet type.
         */
        static class VivoLoginProvider implements LoginProviderEntry {
            @Override
            public Account.AccountType getAccountType() {
                return Account.AccountType.vivoNet;
            }

            @Override
            public AccountManager getProvider() {
                return VivoLogin.getInstance();
            }
        }

        /**
         * Registers the shared OppoLogin under the oppoNet type.
         */
        static class OppoLoginProvider implements LoginProviderEntry {
            @Override
            public Account.AccountType getAccountType() {
                return Account.AccountType.oppoNet;
            }

            @Override
            public AccountManager getProvider() {
                return OppoLogin.getInstance();
            }
        }

        /**
         * Registers the shared GoogleLoginManager under the googlePlayGame type.
         */
        static class GoogleLoginProvider implements LoginProviderEntry {
            @Override
            public Account.AccountType getAccountType() {
                return Account.AccountType.googlePlayGame;
            }

            @Override
            public AccountManager getProvider() {
                return GoogleLoginManager.getInstance();
            }
        }
    }

    /**
     * The preference file that holds the two retention dates and their two done flags.
     */
    private final static String loginPrefName = "login_pre";
    /**
     * A separate preference file that holds only the last login type name.
     */
    private final String lastLoginPrefName = "PrefLastLoginType";
    private final String lastLoginKey = "lastLoginType";
    /**
     * Holds the yyyyMMdd date for the day after the first tracked login.
     */
    private static final String firstLoginTwoDateKey = "first_login_next_two_date";
    private static final String firstLoginSevenDateKey = "first_login_next_seven_date";
    /**
     * Set true just before sdk_login_retention_2 is sent, and never cleared in this class.
     */
    private static final String finishTwoRetentionKey = "finish_two_retention";
    private static final String finishSevenRetentionKey = "finish_seven_retention";

    private LoginManager() {
        // The list is created before the providers are registered and is never replaced, so
        // addListener works as soon as getInstance returns.
        listeners = new ArrayList<>();
        // Every nested class of LoginProviders becomes a provider here, so adding a login channel
        // only needs a new nested class. Each one needs a no-argument constructor and must
        // implement LoginProviderEntry. Any class that fails to instantiate or cast is skipped
        // silently, and its account type then fails with 10025. Entries are keyed by the account
        // type name, so two entries with the same type replace each other, and getDeclaredClasses
        // gives no defined order for which one stays.
        Class[] loginEntries = LoginProviders.class.getDeclaredClasses();
        // Every nested class of LoginProviders is tried, including any that is not an entry.
        if (loginEntries != null) {
            for (Class loginEntry : loginEntries) {
                try {
                    // newInstance needs a static nested class with an accessible no-argument
                    // constructor. A class that is not a LoginProviderEntry fails the cast and
                    // ends in the catch.
                    LoginProviderEntry providerEntry = (LoginProviderEntry) loginEntry.newInstance();
                    // getAccountType is called once here, and the entry itself is stored so that
                    // getProvider can run on each lookup.
                    providers.put(providerEntry.getAccountType().getName(), providerEntry);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Provider for anonymous device login. It needs no user interaction and reports success at
     * once with a credential built from Puid.getPuid.
     */
    static class DeviceLoginManager extends AccountManager<DeviceLoginCredential> {

        @Override
        public void login(Activity activity, AccountManager.LoginCallback<DeviceLoginCredential> callback) {
            // Logs isSilently false, which is the only difference from silentLogin.
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap<String, Object>(){{
                put("isSilently",false);
            }},new BranelinSDKModuleInfo("sdk","login"));
            // With a null callback, nothing is reported and no credential is built.
            if (callback != null) {
                // login and silentLogin both build the credential from the Puid, and only the
                // logged isSilently flag differs between them.
                callback.onSuccess(new DeviceLoginCredential(Puid.getPuid(activity)));
            }
        }

        @Override
        public void silentLogin(Activity activity, AccountManager.LoginCallback<DeviceLoginCredential> callback) {
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogin", new HashMap<String, Object>(){{
                put("isSilently",true);
            }},new BranelinSDKModuleInfo("sdk","login"));
            // Builds the same credential as login, so a silent device login sends the same id.
            if (callback != null) {
                callback.onSuccess(new DeviceLoginCredential(Puid.getPuid(activity)));
            }
        }

        @Override
        public void logout(Activity activity, AccountManager.LogoutCallback callback) {
            // A device account has nothing to sign out of, so logout reports success at once.
            BranelinSDKEvents.logSDKInfo("SDK_DeviceLogout",new BranelinSDKModuleInfo("sdk","login"));
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * The credential a device login hands to loginSdkServer. Its id is used as both the account
     * name and the token.
     */
    static class DeviceLoginCredential extends Account{

        /**
         * Set once by the constructor. It may be null if the id source gives none.
         */
        String deviceId = null;

        public DeviceLoginCredential(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public AccountType getAccountType() {
            // Always device, so loginSdkServer never refuses this credential as unknown.
            return AccountType.device;
        }

        public String getDeviceId(){
            return deviceId;
        }

        @Override
        public Object getAccountToken() {
            // The device id serves as both the token and the account name sent as the request id.
            return getDeviceId();
        }

        @Override
        public JSONObject getPayload() {
            // Device login sends an empty params object in auth.
            return new JSONObject();
        }

        @Override
        public String getAccountId() {
            // No account id is known on the client for a device login.
            return null;
        }

        @Override
        public String getAccountName() {
            // This value is sent as linked_account.id and logged as game_account_id.
            return deviceId;
        }
    }
}
