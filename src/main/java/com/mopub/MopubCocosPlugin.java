/*
 * Connects a Cocos script layer to an SDK through public static methods covering initialization,
 * several login and account-link flows, invite codes, ID checks, ads, payments and subscriptions,
 * analytics events, customer service and device identifiers. Getters such as currentAccessToken,
 * getTotalOnlineTime or getPuid return their value to the script at once. Request methods pass the
 * shared static mActivity to the SDK and report later, as an event name plus a payload, through
 * the Cocos plugin listener. Private helpers turn SDK result objects into JSON text: a JSON object
 * or array, a plain string or the literal "success" on success, and one error layout on failure.
 * This class never assigns mActivity, so the host must set it before any call that uses it.
 */
package com.mopub;

import android.app.Activity;
import android.util.Log;

import com.base.IPublic;
import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.util.JsonUtil;
import com.base.util.LogUtil;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLinkedAccount;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKFetchInviteeListCallback;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.authcore.invite.BranelinSDKUploadInviteCodeCallback;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.addiction.BranelinSDKFetchIdCardInfoCallback;
import com.branelin.sdk.addiction.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.addiction.BranelinSDKIdCardInfo;
import com.branelin.sdk.addiction.BranelinSDKVerifyIdCardCallback;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.push.BranelinSDKLocalMsg;
import com.branelin.sdk.push.BranelinSDKPushManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static bridge between Cocos script calls and the SDK. Methods either return a value directly or
 * start an SDK request. Asynchronous results go back through
 * BraneLinSDK.getCocosPluginListener().callBackToCocos as an event name plus a string payload.
 * Every callback checks the listener first, so results that arrive while no listener is set are
 * dropped, not queued.
 */
public class MopubCocosPlugin implements IPublic {
    private static boolean isDebug = false;
    /**
     * The Activity that most methods here hand to the SDK and that getActivity returns. It is
     * public and static so the host code can assign it. Methods such as getPn dereference it
     * directly, so calling them before it is set throws a NullPointerException.
     */
    public static Activity mActivity ;

    public static void showDebugLog(boolean b) {
        isDebug = b;
    }

    /**
     * Gives other code the same Activity this bridge passes to the SDK, or null until mActivity
     * has been assigned.
     */
    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * Starts SDK initialization with a configuration built from gameContentVersion and returns at
     * once. The result arrives later as sdkInitSuccess with the literal payload "success", or as
     * sdkInitFailed with the error JSON from BranelinSDKErrorToJson.
     */
    public static void init(String gameContentVersion){
        Log.i("LManager", "CocosPlugin-init-gameContentVersion:" + gameContentVersion+" "+Thread.currentThread().getName());
        //防止传入的版本号不合法
        if(gameContentVersion == null || gameContentVersion.length() == 0){
            // Only null and length zero are replaced. init("") and init(null) configure version
            // "0", while a blank string such as "  " is passed on unchanged.
            gameContentVersion= "0";
        }
        BranelinSDKCore.getInstance().SDKInit(mActivity, new BranelinSDKConfiguration(gameContentVersion), new BranelinSDKCallback<BranelinSDKInitResult>() {
            @Override
            public void success(BranelinSDKInitResult branelinSDKInitResult) {
                Log.i("LManager", "MopubCocosPlugin-init-success");
                //请在此处作初始化成功处理
                if(BraneLinSDK.getCocosPluginListener() != null){
                    // The init result object is not forwarded, so the script learns only that
                    // initialization succeeded.
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkInitSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                Log.i("LManager", "MopubCocosPlugin-init-failure");
                //请在此处作初始化失败处理

                if(BraneLinSDK.getCocosPluginListener() != null){
                    // The failure payload uses the shared error layout that the failure events in
                    // this class use; paymentFailed wraps the same layout inside a larger object.
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkInitFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Requests an automatic login that also links, using the Unknow account type. Success sends
     * sdkLoginSuccess with the token JSON and failure sends sdkLoginFailed with the error JSON.
     */
    public static void login() {
        Log.i("LManager", "Plugin-login");
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(mActivity,BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                //登录成功
                if(BraneLinSDK.getCocosPluginListener() != null){
                    // The token goes straight into AccessTokenToJsonStr. If getAccessToken()
                    // returns null, that helper catches the resulting exception, so the script
                    // receives an empty string instead of JSON.
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                //登录失败
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Logs out through the login manager. The SDK's success string is discarded, and the script
     * receives logoutSuccess with "success" or logoutFailed with the error JSON.
     */
    public static void logout() {
        Log.i("LManager", "Plugin-logout");
        BranelinSDKLoginManager.getInstance().logout(mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                //登出成功
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("logoutSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                //登出失败
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("logoutFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Overload for scripts that have no activation code. It delegates with null, so both forms
     * send the same request apart from that one field.
     */
    public static void loginWithDevice(){
        loginWithDevice(null);
    }
    /**
     * Builds a device login request with account creation switched on and activeCode copied
     * unchanged, null included. The code is also written to the log. Results arrive as
     * sdkLoginDeviceSuccess with the token JSON or sdkLoginDeviceFailed with the error JSON.
     */
    public static void loginWithDevice(String activeCode){
        Log.i("LManager", "Plugin-loginWithDevice---activeCode:" + activeCode);
        LoginWithDeviceRequest deviceRequest = new LoginWithDeviceRequest();
        deviceRequest.setCreateAccount(true);
        deviceRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithDevice(mActivity, deviceRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginDeviceSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginDeviceFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }
    /**
     * Overload that delegates with a null activation code, like the device-login overload above.
     */
    public static void loginWithWeChat(){
        loginWithWeChat(null);
    }

    /**
     * Same request pattern as device login: account creation is on and activeCode is passed
     * through. Only the request class and the event names sdkLoginWeChatSuccess and
     * sdkLoginWeChatFailed differ.
     */
    public static void loginWithWeChat(String activeCode){
        Log.i("LManager", "Plugin-loginWithWeChat---activeCode:" + activeCode);
        LoginWithWeChatRequest weChatRequest = new LoginWithWeChatRequest();
        weChatRequest.setCreateAccount(true);
        weChatRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithWeChat(mActivity, weChatRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginWeChatSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginWeChatFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });

    }

    /**
     * Asks the SDK to send a verification code to the given number. The code itself never comes
     * back here; the script gets fetchMobileAuthCodeSuccess with "success" or
     * fetchMobileAuthCodeFailed with the error JSON.
     */
    public static void fetchMobileAuthCode(String mobile){
        Log.i("LManager", "Plugin-fetchMobileAuthCode");
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(mActivity, mobile, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                //获取验证码成功
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchMobileAuthCodeSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                //获取验证码失败
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchMobileAuthCodeFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Overload that sends no activation code by delegating with null.
     */
    public static void loginWithMobile(String mobile,String code){
        loginWithMobile(mobile, code, null);
    }

    /**
     * Builds the request from the number and the verification code, then sets activeCode. Unlike
     * the device and WeChat requests, setCreateAccount is never called here, so the request keeps
     * the SDK class's own default for that flag.
     */
    public static void loginWithMobile(String mobile, String code,String activeCode){
        Log.i("LManager", "Plugin-loginWithMobile---activeCode:" + activeCode);
        LoginWithMobileRequest mobileRequest = new LoginWithMobileRequest(mobile, code);
        mobileRequest.setActiveCode(activeCode);
        // The callback type is written with its full package name, but it is the same
        // BranelinSDKCallback imported above.
        BranelinSDKLoginManager.getInstance().loginWithMobile(mActivity, mobileRequest, new com.branelin.core.BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginMobileSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLoginMobileFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });

    }

    /**
     * This is the one login-manager call in this class made without mActivity; the SDK receives
     * only the address and the callback. Success reports fetchEmailAuthCodeSuccess with "success".
     */
    public static void fetchEmailAuthCode(String email){
        Log.i("LManager", "Plugin-fetchEmailAuthCode");
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                //请求成功
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchEmailAuthCodeSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                //请求失败
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchEmailAuthCodeFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Overload that forwards a null activation code; code is still required here.
     */
    public static void loginWithEmail(String email,String password,String code){
        loginWithEmail(email, password, code, null);
    }

    /**
     * The request is built from email and password, and code and activeCode are then set
     * separately, null allowed. The event names here are loginWithEmailSuccess and
     * loginWithEmailFailed, without the sdkLogin prefix the other login flows use.
     */
    public static void loginWithEmail(String email, String password, String code,String activeCode){
        Log.i("LManager", "Plugin-loginWithEmail---activeCode:" + activeCode);
        LoginWithEmailRequest emailRequest = new LoginWithEmailRequest(email, password);
        emailRequest.setCode(code);
        emailRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithEmail(mActivity, emailRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("loginWithEmailSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("loginWithEmailFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Sends the address, verification code and new password in one call. No token comes back:
     * success gives resetPasswordWithEmailSuccess with "success", and failure gives the error
     * JSON.
     */
    public static void resetPasswordWithEmail(String email,String code,String newPassword){
        Log.i("LManager", "Plugin-resetPasswordWithEmail");
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(mActivity, email, code, newPassword, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                //重置成功
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("resetPasswordWithEmailSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                //重置失败
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("resetPasswordWithEmailFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Synchronous, with no Cocos event. It serializes whatever token the SDK holds now. If
     * currentAccessToken() returns null, the helper's catch makes the result an empty string.
     */
    public static String currentAccessToken(){
        Log.i("LManager", "Plugin-currentAccessToken");
        return AccessTokenToJsonStr(BranelinSDKAccessToken.currentAccessToken());
    }
    /**
     * Starts automatic login-and-link on the Google Play priority path. The events sent are named
     * sdkLinkGameCenterSuccess, carrying the token JSON, and sdkLinkGameCenterFailed, so scripts
     * must listen for those names.
     */
    public static void linkGoogle(){
        Log.i("LManager", "linkGoogle");
        // The try covers only the synchronous start of the request. An exception thrown there is
        // logged and swallowed, and the script then gets no event at all. Errors the SDK reports
        // later arrive through failure() instead.
        try{
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(mActivity,new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                    // 绑定Google账号成功或登录成功
                    if(BraneLinSDK.getCocosPluginListener() != null){
                        BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkGameCenterSuccess", AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken()));
                    }
                }

                @Override
                public void failure(BranelinSDKError branelinSDKError) {
                    // 绑定失败
                    if(BraneLinSDK.getCocosPluginListener() != null){
                        BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkGameCenterFailed", BranelinSDKErrorToJson(branelinSDKError));
                    }
                }
            });
        }catch (Exception e){
            Log.i("LManager", "linkGoogle-e1");
            e.printStackTrace();
        }
    }

    /**
     * Links a Facebook account to the current session. The LinkResult is discarded, and success
     * reaches the script only as the plain string "success".
     */
    public static void linkFacebook(){
        Log.i("LManager", "linkFacebook");
        BranelinSDKLoginManager.getInstance().linkFacebook(mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                //绑定成功
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkFacebookSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                //绑定失败
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkFacebookFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Linking takes two asynchronous steps: linkWeChat first, then, inside its success handler, a
     * WeChat login with a null request. sdkLinkWeChatSuccess is sent only after both steps have
     * succeeded.
     */
    public static void linkWeChat(){
        Log.i("LManager", "linkWeChat");
        BranelinSDKLoginManager.getInstance().linkWeChat(mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                // 绑定成功
                BranelinSDKLoginManager.getInstance().loginWithWeChat(mActivity, null,
                        new BranelinSDKCallback<BranelinSDKLoginResult>() {
                            @Override
                            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                                if(BraneLinSDK.getCocosPluginListener() != null){
                                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkWeChatSuccess", "success");
                                }
                            }

                            @Override
                            public void failure(BranelinSDKError branelinSDKError) {
                                //登录失败
                                if(BraneLinSDK.getCocosPluginListener() != null){
                                    // Both stages report failure with the same sdkLinkWeChatFailed
                                    // event, so the error JSON is the only way for the script to
                                    // tell a failed link from a failed follow-up login.
                                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkWeChatFailed", BranelinSDKErrorToJson(branelinSDKError));
                                }
                            }
                        }
                );
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                //绑定失败
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkLinkWeChatFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Links an email account with address, password and code packed into one request. Results come
     * back as linkWithEmailSuccess with "success" or linkWithEmailFailed with the error JSON.
     */
    public static void linkEmail(String email,String password,String code){
        Log.i("LManager", "linkEmail");
        LinkWithEmailRequest emailRequest = new LinkWithEmailRequest(email, password,code);
        BranelinSDKLoginManager.getInstance().linkEmail(mActivity, emailRequest, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("linkWithEmailSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("linkWithEmailFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Asks the SDK to check the given session token. The SDK's success string is dropped, so the
     * script learns only whether the check passed or failed.
     */
    public static void verifySessionToken(String sessionToken){
        Log.i("LManager", "Plugin-verifySessionToken");
        BranelinSDKLoginManager.getInstance().verifySessionToken(mActivity,sessionToken, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("verifySessionTokenSuccess", "success");
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("verifySessionTokenFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Asks the invite manager for a new code. Unlike most success events, the payload is the raw
     * code string, not JSON.
     */
    public static void createInviteCode(){
        Log.i("LManager", "Plugin-createInviteCode");
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
            @Override
            public void onSuccess(String inviteCode) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("createInviteCodeSuccess", inviteCode);
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("createInviteCodeFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * Fetches the current user's invitees and sends them as a JSON array of strings built by
     * inviteeListToJson.
     */
    public static void fetchInviteeList(){
        Log.i("LManager", "Plugin-fetchInviteeList");
        BranelinSDKInviteCodeManager.getInstance().fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
            @Override
            public void onSuccess(List<String> inviteeList) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchInviteeListSuccess", inviteeListToJson(inviteeList));
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchInviteeListFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * Copies the strings into a JSONArray in list order. For example, a list of A1 and B2 becomes
     * ["A1","B2"], and an empty list becomes []. There is no try here, so a null list throws a
     * NullPointerException out of this helper and into the SDK callback.
     */
    private static String inviteeListToJson(List<String> inviteeList) {
        JSONArray jsArray = new JSONArray();
        for (String inviteeCode:inviteeList) {
            jsArray.put(inviteeCode);
        }
        return jsArray.toString();
    }

    /**
     * Submits a code the user entered. The SDK's success string s is forwarded unchanged as the
     * uploadInviteCodeSuccess payload, so its format is whatever the SDK returns.
     */
    public static void uploadInviteCode(String inviteCode){
        Log.i("LManager", "Plugin-uploadInviteCode");
        BranelinSDKInviteCodeManager.getInstance().uploadInviteCode(inviteCode, new BranelinSDKUploadInviteCodeCallback() {
            @Override
            public void onSuccess(String s) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("uploadInviteCodeSuccess", s);
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("uploadInviteCodeFailed", BranelinSDKErrorToJson(error));
                }
            }
        });
    }

    /**
     * Writes accountID and sessionToken first, then an optional linkedAccount object, then
     * currentNickName and lastLoginTimestamp. Any exception, including the NullPointerException
     * from a null token, is printed and the result becomes an empty string, never partial JSON.
     */
    private static String AccessTokenToJsonStr(BranelinSDKAccessToken accessToken) {
        try{
            JSONObject jsToken = new JSONObject();
            jsToken.put("accountID", accessToken.getAccountID());
            jsToken.put("sessionToken",accessToken.getSessionToken());
            //linkedAccount
            BranelinSDKLinkedAccount linkedAccount = accessToken.getLinkedAccount();
            if(linkedAccount != null){
                BranelinSDKThirdPartyAccount deviceAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount googleAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unKnowAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                BranelinSDKThirdPartyAccount facebookAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
                BranelinSDKThirdPartyAccount weChatAccount= linkedAccount.getAccountWithType(BranelinSDKAccountType.WeChat);
                BranelinSDKThirdPartyAccount mobileAccount= linkedAccount.getAccountWithType(BranelinSDKAccountType.Mobile);
                BranelinSDKThirdPartyAccount emailAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Email);

                // Entries are added in the order of the checks below, not in numeric order. A
                // token linked to Email and Device gives [{"accountType":1},{"accountType":7}],
                // and one linked to Unknow and Google gives [{"accountType":3},{"accountType":0}].
                JSONArray accounts = new JSONArray();
                // Only whether the account exists is recorded; no identifier or name from the
                // linked account is copied into the JSON.
                if(deviceAccount != null){
                    JSONObject data = new JSONObject();
                    data.put("accountType",1);
                    accounts.put(data);
                }
                if(googleAccount != null){
                    JSONObject data = new JSONObject();
                    data.put("accountType",3);
                    accounts.put(data);
                }
                if(unKnowAccount != null){
                    JSONObject data = new JSONObject();
                    data.put("accountType",0);
                    accounts.put(data);
                }
                if(facebookAccount != null){
                    JSONObject data = new JSONObject();
                    data.put("accountType",4);
                    accounts.put(data);
                }
                if(weChatAccount != null){
                    JSONObject data = new JSONObject();
                    data.put("accountType",5);
                    accounts.put(data);
                }
                if(mobileAccount != null){
                    JSONObject data = new JSONObject();
                    data.put("accountType",6);
                    accounts.put(data);
                }
                if(emailAccount != null){
                    JSONObject data = new JSONObject();
                    data.put("accountType",7);
                    accounts.put(data);
                }
                // linkedAccount is added only when at least one type matched. A script must
                // therefore handle the key being absent, and it never sees an empty accounts
                // array.
                if(accounts.length() != 0){
                    JSONObject jsLinkedAccount = new JSONObject();
                    jsLinkedAccount.put("accounts",accounts);
                    jsToken.put("linkedAccount",jsLinkedAccount);
                }
            }
            // Android's org.json removes a key when put is given a null value, so a null nickname
            // leaves currentNickName out of the JSON instead of writing null.
            jsToken.put("currentNickName",accessToken.getNickName());
            jsToken.put("lastLoginTimestamp",accessToken.getLastLoginTimestamp());
            // the token JSON holds the session token, so only the accountID is logged
            LogUtil.e("currentToken" + accessToken.getAccountID());
            return jsToken.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Switches on the prevention feature in the SDK. There is no callback and nothing is reported
     * to the script.
     */
    public static  void openPrevention() {
        Log.i("LManager","Plugin-openPrevention");
        BranelinSDKAddictionPreventionManager.getInstance().openPrevention();
    }

    /**
     * String.valueOf turns the manager's total online time into text, which is what this bridge
     * returns to the script.
     */
    public static String getTotalOnlineTime(){
        Log.i("LManager","Plugin-getTotalOnlineTime");
        return String.valueOf(BranelinSDKAddictionPreventionManager.getInstance().getTotalOnlineTime());
    }

    /**
     * Requests the stored ID-card information. On success only the birthday field is forwarded,
     * through idCardInfoToJsonStr.
     */
    public static void fetchIdCardInfo(){
        Log.i("LManager","Plugin-fetchIdCardInfo");
        BranelinSDKAddictionPreventionManager.getInstance().fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIdCardInfo info) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchIdCardInfoSuccess", idCardInfoToJsonStr(info));
                }
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchIdCardInfoFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Builds {"birthday": ...} from the info. A null info makes the getter throw, and the
     * exception is swallowed without logging, giving an empty string. A null birthday gives {}
     * because org.json drops null values.
     */
    private static String idCardInfoToJsonStr(BranelinSDKIdCardInfo info){
        try {
            JSONObject jsInfo = new JSONObject();
            jsInfo.put("birthday", info.getBirthday());
            return jsInfo.toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The SDK call takes the name first and the card number second. The arguments are therefore
     * passed in the reverse of this method's own parameter order, and scripts call
     * verifyIdCard(idCard, name).
     */
    public static void verifyIdCard(String idCard , String name){
        Log.i("LManager","Plugin-verifyIdCard");
        BranelinSDKAddictionPreventionManager.getInstance().verifyIdCard(name, idCard, new BranelinSDKVerifyIdCardCallback() {
            @Override
            public void onSuccess() {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("verifyIdCardSuccess", "success");
                }
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("verifyIdCardFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Fetches the amount already paid. The SDK's string is forwarded untouched as the
     * fetchPaidAmountSuccess payload, so the SDK alone decides its format.
     */
    public static void fetchPaidAmount(){
        Log.i("LManager","Plugin-fetchPaidAmount");
        BranelinSDKAddictionPreventionManager.getInstance().fetchPaidAmount(new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(String s) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaidAmountSuccess", s);
                }
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaidAmountFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }


    /**
     * Builds the shared error object with errorDomain, domainCode, domainMessage, clientCode,
     * clientMessage and exception. jsError is created outside the try, so if a getter throws, keys
     * added before the throw are still returned. A null error therefore gives {} rather than an
     * empty string.
     */
    private static String BranelinSDKErrorToJson(BranelinSDKError error){
        JSONObject jsError = new JSONObject();
        try {
            jsError.put("errorDomain", error.getErrorDomain());
            jsError.put("domainCode", error.getDomainCode());
            jsError.put("domainMessage", error.getDomainMessage());
            jsError.put("clientCode", error.getClientCode());
            jsError.put("clientMessage", error.getClientMessage());
            // On the normal path the exception key is always written: the exception's message when
            // there is one, and an empty string otherwise. Scripts can read it without first
            // testing for the key.
            Throwable exception = error.getException();
            if(exception != null && exception.getMessage() != null){
                String exceptionMsg = exception.getMessage();
                // Double quotes are removed before the message is logged and stored. For example,
                // a message of bad "token" is stored as bad token.
                exceptionMsg = exceptionMsg.replace("\"","");
                Log.d("LManager",exceptionMsg);
                jsError.put("exception", exceptionMsg);
            }else{
                jsError.put("exception", "");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsError.toString();
    }


    /**
     * Synchronous ad check handed straight to BraneLinSDK. The boolean goes back to the script as
     * the return value, and no event is sent.
     */
    public static boolean hasRewardedVideo(String placement){
        Log.i("LManager", "Plugin-hasRewardedVideo");
        return BraneLinSDK.hasRewardedVideo(placement);
    }

    public static boolean hasInterstitial(String placement){
        Log.i("LManager", "Plugin-hasInterstitial");
        return  BraneLinSDK.hasInterstitial(placement);
    }

    /**
     * Asks BraneLinSDK to show a video ad for the placement. This method registers no callback, so
     * any report of the ad's outcome has to come from elsewhere.
     */
    public static void showVideoAd(String placement){
        Log.i("LManager", "Plugin-showVideoAd");
        BraneLinSDK.showVideoAd(placement);
    }

    public static void showInterstitialAd(String placement){
        Log.i("LManager", "Plugin-showInterstitialAd");
        BraneLinSDK.showInterstitialAd(placement);

    }

    /**
     * position is passed through unchanged, and BraneLinSDK.showBanner decides what each value
     * means.
     */
    public static void showBanner(int position){
        Log.i("LManager", "Plugin-showBanner");
        BraneLinSDK.showBanner(position);
    }

    public static void dismissBanner(){
        Log.i("LManager", "Plugin-dismissBanner");
        BraneLinSDK.dismissBanner();
    }

    /**
     * Registers a listener instead of making a one-shot request, passing null as the first
     * argument. Whenever the SDK invokes it, the list is sent as unconsumedItemUpdated with the
     * array built by purchasedItemListToJsonStr.
     */
    public static void setUnconsumedItemUpdatedListener(){
        Log.i("LManager", "Plugin-setUnconsumedItemUpdatedListener");
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> list) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("unconsumedItemUpdated", purchasedItemListToJsonStr(list));
                }
            }
        });
    }


    /**
     * Each item becomes an object with itemID, sdkOrderID, purchaseTimeMS, consumeTimeMS and
     * consumeState, in list order. An exception part-way discards the whole array and returns an
     * empty string. The output matches unconsumedPurchasedItemsToJsonStr; only the log label
     * differs.
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> purchasedItems){
        try{
            JSONArray jsPayments = new JSONArray();
            for(BranelinSDKPurchasedItem item : purchasedItems){
                JSONObject jsPayment = new JSONObject();
                jsPayment.put("itemID", item.getItemID());
                jsPayment.put("sdkOrderID", item.getSdkOrderID());
                jsPayment.put("purchaseTimeMS", item.getPurchaseDate());
                jsPayment.put("consumeTimeMS", item.getConsumeDate());
                jsPayment.put("consumeState", item.getConsumeState());
                jsPayments.put(jsPayment);
            }
            // The whole array, order IDs included, is written to the log through LogUtil.e each
            // time this helper runs.
            LogUtil.e("unconsumedItemUpdated："  + jsPayments.toString());
            return jsPayments.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fetches details of the store items, passing null as the first argument. Success sends
     * fetchPaymentItemDetailsSuccess with the array built by paymentItemDetailsListToJsonStr.
     */
    public static void fetchPaymentItemDetails(){
        Log.i("LManager", "Plugin-fetchPaymentItemDetails");
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> itemDetailsList) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaymentItemDetailsSuccess", paymentItemDetailsListToJsonStr(itemDetailsList));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchPaymentItemDetailsFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Each entry carries itemID, displayName, price, currency, formattedPrice and type, in list
     * order. An empty list gives [], and an exception gives an empty string instead of a partial
     * array.
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> itemDetailsList){
        try{
            JSONArray jsItemDetails = new JSONArray();
            for(BranelinSDKPaymentItemDetails itemDetails : itemDetailsList){
                JSONObject jsItemDetail = new JSONObject();
                jsItemDetail.put("itemID", itemDetails.getItemID());
                jsItemDetail.put("displayName", itemDetails.getDisplayName());
                jsItemDetail.put("price", itemDetails.getPrice());
                jsItemDetail.put("currency", itemDetails.getCurrency());
                jsItemDetail.put("formattedPrice", itemDetails.getFormattedPrice());
                jsItemDetail.put("type", itemDetails.getType());
                jsItemDetails.put(jsItemDetail);
            }
            return jsItemDetails.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the payment info with price 0L and a null fourth argument. The constructor takes the
     * character name before the ID and the server name before the ID, so the order differs from
     * this method's parameters. Only two outcomes are wired: paymentProcessing with the payment
     * JSON, and paymentFailed with the combined error JSON.
     */
    public static void startPayment(String itemID,String cpOrderID,String characterID,String characterName,String serverID,String serverName) {
        Log.i("LManager", "Plugin-startPayment");
        BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0L, null,
                characterName, characterID, serverName, serverID);
        BranelinSDKPaymentManager.getInstance().startPayment(paymentInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    // Inside this callback the parameter paymentInfo shadows the local of the same
                    // name. The JSON therefore reflects the object the SDK passes back, not the
                    // one built above.
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("paymentProcessing", paymentInfoToJsonStr(paymentInfo));
                }
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo branelinSDKPaymentInfo, BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("paymentFailed", BranelinSDKErrorWithExtraDataTOJson(branelinSDKPaymentInfo, branelinSDKError));
                }

            }
        });
    }

    /**
     * Returns "" on any failure and discards the exception. BranelinSDKErrorWithExtraDataTOJson
     * depends on that "" failing to parse inside its own try.
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo paymentInfo){
        try{
            JSONObject jsPayment = new JSONObject();
            jsPayment.put("itemID", paymentInfo.getItemID());
            jsPayment.put("cpOrderID", paymentInfo.getCpOrderID());
            jsPayment.put("sdkOrderID", paymentInfo.getSdkOrderID());
            // Any getter that returns null leaves its key out, because org.json's put removes the
            // mapping for a null value.
            jsPayment.put("price", paymentInfo.getPrice());
            jsPayment.put("currency", paymentInfo.getCurrency());
            jsPayment.put("characterName", paymentInfo.getCharacterName());
            jsPayment.put("characterID", paymentInfo.getCharacterID());
            jsPayment.put("serverName", paymentInfo.getServerName());
            jsPayment.put("serverID", paymentInfo.getServerID());
            return jsPayment.toString();
        }catch (Exception e){
        }
        return "";
    }

    /**
     * Produces {"MopubSDKError": error object, "paymentInfo": payment object}. The error is parsed
     * back from its own string and put first, so it survives when the payment part fails. For
     * example, a null paymentInfo yields an object holding only MopubSDKError.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error){
        JSONObject jsError = new JSONObject();
        try {
            jsError.put("MopubSDKError",new JSONObject(BranelinSDKErrorToJson(error)));
            jsError.put("paymentInfo",new JSONObject(paymentInfoToJsonStr(paymentInfo)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsError.toString();
    }

    /**
     * Fetches purchases not yet consumed. The success event is fetchUnconsumedPurchasedItems, with
     * no Success suffix, and the failure event is fetchUnconsumedPurchasedItemFailedDelegate, with
     * a singular Item; scripts must match these exact names.
     */
    public static void fetchUnconsumedPurchasedItems(){
        Log.i("LManager", "Plugin-fetchUnconsumedPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> itemList) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchUnconsumedPurchasedItems", unconsumedPurchasedItemsToJsonStr(itemList));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Same layout as purchasedItemListToJsonStr. fetchAllPurchasedItems also calls this helper, so
     * its log line carries the unconsumedPurchasedItems label even for the full list.
     */
    private static String unconsumedPurchasedItemsToJsonStr(List<BranelinSDKPurchasedItem> unConsumedItemList){
        try{
            JSONArray jsPayments = new JSONArray();
            for(BranelinSDKPurchasedItem item : unConsumedItemList){
                JSONObject jsPayment = new JSONObject();
                jsPayment.put("itemID", item.getItemID());
                jsPayment.put("sdkOrderID", item.getSdkOrderID());
                jsPayment.put("purchaseTimeMS", item.getPurchaseDate());
                jsPayment.put("consumeTimeMS", item.getConsumeDate());
                jsPayment.put("consumeState", item.getConsumeState());
                jsPayments.put(jsPayment);
            }
            LogUtil.e("unconsumedPurchasedItems："  + jsPayments.toString());
            return jsPayments.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fetches every purchased item and reuses the unconsumed-item serializer. The events are
     * fetchAllPurchasedItems and fetchAllPurchasedItemFailedDelegate.
     */
    public static void fetchAllPurchasedItems(){
        Log.i("LManager", "Plugin-fetchAllPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> itemList) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchAllPurchasedItems", unconsumedPurchasedItemsToJsonStr(itemList));
                }
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Consumes one purchase by its sdkOrderID, the value found under that key in the purchase
     * JSON. There is no callback, and no event is sent to the script.
     */
    public static void consumePurchase(String sdkOrderID){
        Log.i("LManager", "Plugin-consumePurchase");
        BranelinSDKPaymentManager.getInstance().consumePurchase(sdkOrderID);
    }

    /**
     * Restores subscriptions. The outcome carries no data, only restoreSubscriptionSuccess with
     * "success" or restoreSubscriptionFailed with the error JSON.
     */
    public static void restoreSubscription() {
        Log.i("LManager", "Plugin-restoreSubscription");
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("restoreSubscriptionSuccess", "success");
                }
            }

            @Override
            public void restoreFailed(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("restoreSubscriptionFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });
    }

    /**
     * Registers a subscription listener, passing null as the first argument. Each list the SDK
     * delivers is sent as subscriptionItemUpdated.
     */
    public static void setSubscriptionIntemUpdatedlistener() {
        Log.i("LManager", "Plugin-setSubscriptionIntemUpdatedlistener");
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> list) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("subscriptionItemUpdated", subscriptionItemListToJsonStr(list));
                }
            }
        });

    }

    /**
     * Each subscription becomes an object with itemID, sdkOrderID, validTimeMS, invalidTimeMS and
     * state. subscriptionPurchasedItemsToJsonStr writes the same keys in the same order and
     * differs only in its log label.
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> subscriptionItemList){
        try{
            JSONArray jsSubscriptions = new JSONArray();
            for(BranelinSDKSubscriptionItem subscriptionItem : subscriptionItemList){
                JSONObject jsSubscription = new JSONObject();
                jsSubscription.put("itemID", subscriptionItem.getItemID());
                jsSubscription.put("sdkOrderID", subscriptionItem.getSdkOrderID());
                jsSubscription.put("validTimeMS", subscriptionItem.getValidTime());
                jsSubscription.put("invalidTimeMS", subscriptionItem.getInvalidTime());
                jsSubscription.put("state", subscriptionItem.getState());
                jsSubscriptions.put(jsSubscription);
            }
            LogUtil.e("subscriptionItemUpdated："  + jsSubscriptions.toString());
            return jsSubscriptions.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Fetches all purchased subscriptions. The events are fetchAllPurchasedSubscriptionItems and
     * fetchAllPurchasedSubscriptionItemsFailedDelegate, following the same naming as the purchase
     * fetches.
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        Log.i("LManager", "Plugin-fetchAllPurchasedSubscriptionItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> branelinSDKSubscriptionItems) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJsonStr(branelinSDKSubscriptionItems));
                }
                }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(branelinSDKError));
                }
            }
        });

    }

    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> subscriptionItemList){
        try{
            JSONArray jsPayments = new JSONArray();
            for(BranelinSDKSubscriptionItem item : subscriptionItemList){
                JSONObject jsPayment = new JSONObject();
                jsPayment.put("itemID", item.getItemID());
                jsPayment.put("sdkOrderID", item.getSdkOrderID());
                jsPayment.put("validTimeMS", item.getValidTime());
                jsPayment.put("invalidTimeMS", item.getInvalidTime());
                jsPayment.put("state", item.getState());
                jsPayments.put(jsPayment);
            }
            LogUtil.e("subscriptionPurchasedItems："  + jsPayments.toString());
            return jsPayments.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Parses eventMap through JsonUtil into a raw Map and hands it to the SDK as is. Both the
     * input text and the parsed map are logged at error level.
     */
    public static void logCustomEvent(String eventName, String eventMap){
        Log.e("LManager", "logCustomEvent:" + eventName + " " +  eventMap);
        Map mapData = JsonUtil.parseKeyAndValueToMap(eventMap);
        Log.e("LManager", "data:" + mapData);
        BranelinSDKEvents.logCustomEvent(eventName,mapData);
    }

    /**
     * Parses eventMap the same way as logCustomEvent but keeps the result typed as Map<String,
     * String>.
     */
    public static void logCustomAFEvent(String customName,String eventMap){
        Log.e("LManager", "logCustomAFEvent:" + customName + " " + eventMap);
        Map<String,String> map = JsonUtil.parseKeyAndValueToMap(eventMap);
        Map<String, Object> data = new HashMap<String, Object>();
        // The values are copied into a map declared Map<String, Object>. Java generics are
        // invariant, so the String-typed map could not be assigned to that type directly.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            data.put(entry.getKey(),entry.getValue());
        }
        BranelinSDKEvents.logCustomAFEvent(customName,data);
    }

    /**
     * The SDK method takes the name before the ID and the server name before its ID, so the
     * arguments are reordered relative to this method's parameters. playerLevel passes through as
     * an int.
     */
    public static void logPlayerInfo(String playerID, String playerName, int playerLevel, String serverID, String serverName) {
        Log.i("LManager", "Plugin-logPlayerInfo");
        BranelinSDKEvents.logPlayerInfo(playerName, playerID, playerLevel, serverName, serverID);
    }

    /**
     * The level, skin and ad-entrance methods from here on each forward one string ID to the
     * matching BranelinSDKEvents call, with no callback and no return value.
     */
    public static void logStartLevel(String levelID){
        Log.i("LManager", "Plugin-logStartLevel");
        BranelinSDKEvents.logStartLevel(levelID);
    }

    public static void logFinishLevel(String levelID){
        Log.i("LManager", "Plugin-logFinishLevel");
        BranelinSDKEvents.logFinishLevel(levelID);
    }

    public static void logUnlockLevel(String levelID){
        Log.i("LManager", "Plugin-logUnlockLevel");
        BranelinSDKEvents.logUnlockLevel(levelID);
    }

    public static void logSkipLevel(String levelID){
        Log.i("LManager", "Plugin-logSkipLevel");
        BranelinSDKEvents.logSkipLevel(levelID);
    }

    public static void logSkinUsed(String skinID){
        Log.i("LManager", "Plugin-logSkinUsed");
        BranelinSDKEvents.logSkinUsed(skinID);
    }

    public static void logAdEntrancePresent(String adEntranceID){
        Log.i("LManager", "Plugin-logAdEntrancePresent");
        BranelinSDKEvents.logAdEntrancePresent(adEntranceID);
    }

    /**
     * Requests the in-game online parameters. Each time the SDK invokes the listener, the map is
     * sent as inGameOnlineParams in JSON object form.
     */
    public static void getInGameOnlineParams(){
        Log.i("LManager", "Plugin-getInGameOnlineParams");
        BraneLinSDK.getInGameOnlineParams(new BraneLinSDK.InGameOnlineParamsListener() {
            @Override
            public void onlineParamsUpdate(Map<String, String> params) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("inGameOnlineParams", mapParamsToJson(params));
                }
            }
        });
    }

    // map类型转为Json 字符串类型
    private static String mapParamsToJson(Map<String, String> params) {
        // Copies each entry into a JSON object: a map {level=3, mode=hard} becomes
        // {"level":"3","mode":"hard"}, in the map's own iteration order. A null map or null key
        // throws inside the try; the error is logged and the entries added so far are returned, so
        // a null map gives {} and never an empty string.
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                jsonObject.put(key, value);
            }
        } catch (Exception error) {
            Log.e("LManager", "MopubUnityPlugin---mapParamsToJson---parse error:" + error.getMessage());
        }
        str = jsonObject.toString();
        return str;
    }

    /**
     * The two open* methods return the core's boolean straight to the script, and no event
     * follows.
     */
    public static boolean openJoinChatGroup() {
        Log.i("LManager", "Plugin-openJoinChatGroup");
        return BranelinSDKCore.getInstance().openJoinChatGroup(mActivity);
    }

    public static boolean openRatingView() {
        Log.i("LManager", "Plugin-openRatingView");
        return BranelinSDKCore.getInstance().openRatingView(mActivity);
    }

    /**
     * The message constructor takes title, body, date, subtitle, id, while this method takes
     * subtitle second, so body and subtitle change places in the call. date is passed on as the
     * script's string, unparsed.
     */
    public static boolean addLocalNotification(String title, String subtitle, String body, String date, String id) {
        Log.i("LManager", "Plugin-addLocalNotification");
        return BranelinSDKPushManager.getInstance().addLocalNotification(mActivity, new BranelinSDKLocalMsg(title, body, date, subtitle, id));
    }

    /**
     * Fetches nothing itself. It installs a listener on BranelinSDKCore, and
     * aFInstallConversionData is sent only when the core invokes that listener, with the map
     * serialized by mapParamsToJson.
     */
    public static void getAFInstallConversionData() {
        Log.i("LManager", "Plugin-getAFInstallConversionData");
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> params) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("aFInstallConversionData", mapParamsToJson(params));
                }
            }
        });
    }

    /**
     * Synchronous: returns the distributor string the core reports for this Activity.
     */
    public static String getAppDistributor() {
        Log.i("LManager", "Plugin-getAppDistributor");
        return BranelinSDKCore.getAppDistributor(mActivity);
    }

    /**
     * Synchronous: returns Puid.getPuid for the shared Activity.
     */
    public static String getPuid() {
        Log.i("LManager", "Plugin-getPuid");
        return Puid.getPuid(mActivity);
    }

    /**
     * Asynchronous despite the get name. FingerInfo reports through a completion listener, and the
     * value of getIdfa() is then logged and sent as getIdfaFinish.
     */
    public static void getIdfa(){
        Log.i("LManager", "Plugin-getIdfa");
        FingerInfo.getFinger(mActivity).complete(mActivity, new FingerInfo.CompleteListener(){
            @Override
            public void onFinish(FingerInfo fingerInfo){
                Log.e("LManager", "getIdfaFinish:" + fingerInfo.getIdfa());
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("getIdfaFinish", fingerInfo.getIdfa());
                }
            }
        });
    }

    /**
     * Returns the host app's package name. It dereferences mActivity directly, so it throws if
     * mActivity is still null.
     */
    public static String getPn(){
        Log.i("LManager", "Plugin-getPn");
        return mActivity.getPackageName();
    }

    /**
     * Synchronous: returns the region string the core instance holds.
     */
    public static String getRegion(){
        Log.i("LManager", "Plugin-getRegion");
        return BranelinSDKCore.getInstance().getRegion();
    }

    /**
     * Opens the customer-service screen. There is no callback; unread counts come only through
     * setCustomerUnreadMessageListener.
     */
    public static void launchCustomer(){
        Log.i("LManager", "Plugin-launchCustomer");
        BranelinSDKCustomerManager.launchCustomer(mActivity);
    }

    /**
     * Same as launchCustomer, but passes a transit page ID through to the customer manager.
     */
    public static void launchCustomerWithTransitPage(String transitPageID){
        Log.i("LManager", "Plugin-launchCustomerWithTransitPage");
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(mActivity,transitPageID);
    }

    /**
     * Installs a callback on the customer manager. Each update's counts are sent as
     * unreadMessageUpdated through unreadMessageMapParamsToJson.
     */
    public static void setCustomerUnreadMessageListener(){
        Log.i("LManager", "Plugin-setCustomerUnreadMessageListener");
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> params) {
                if(BraneLinSDK.getCocosPluginListener() != null){
                    BraneLinSDK.getCocosPluginListener().callBackToCocos("unreadMessageUpdated", unreadMessageMapParamsToJson(params));
                }
            }
        });
    }

    // map类型转为Json 字符串类型
    private static String unreadMessageMapParamsToJson(Map<String, Integer> params) {
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Integer values go through put(String, Object), so counts stay numbers: a map
            // {inbox=2} becomes {"inbox":2}. A null count drops its key, and a null map is caught,
            // logged, and returns {}.
            for (Map.Entry<String, Integer> entry : params.entrySet()) {
                String key = entry.getKey();
                Integer value = entry.getValue();
                jsonObject.put(key, value);
            }
        } catch (Exception error) {
            Log.e("LManager", "MopubUnityPlugin---unreadMessageMapParamsToJson---parse error:" + error.getMessage());
        }
        str = jsonObject.toString();
        return str;
    }
}
