/*
 * Bridges a Unity game to a native Android SDK for login and account linking, payments, ads,
 * analytics events, push and customer service. Unity calls these static methods, and most of them
 * forward to an SDK singleton or static helper, passing the shared static activity. Asynchronous
 * results go back through callBackToUnity as UnitySendMessage calls to the GameObject named by
 * UNITY_CLASS, with a method name per outcome and a string payload. Success data is flattened to
 * JSON text by private converters, and most failure paths send the error through
 * BranelinSDKErrorToJson. mContext and mActivity are not assigned anywhere in this class, so they
 * must be set before any method that reads them runs.
 */
package com.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.base.IPublic;
import com.base.id.Puid;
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
import com.branelin.authcore.info.BranelinSDKRoleInfo;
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
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * unity调用的插件方法
 *
 */
public class MopubUnityPlugin implements IPublic {

    /**
     * Names the Unity GameObject that receives every message sent by callBackToUnity. Each
     * method-name string used below, such as sdkLoginSuccess or paymentFailed, must match a method
     * on a script attached to that GameObject, or the message reaches no handler.
     */
    public static final String UNITY_CLASS = "MopubManager";
    /**
     * Controls only the extra log line in callBackToUnity. It is false by default and changed only
     * by showDebugLog. The other Log.i calls in this class run whatever its value.
     */
    private static boolean isDebug = false;

    /**
     * Returns mContext. In this class only getPuid reads it; every other SDK call uses the
     * activity instead.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Returns mActivity, which is passed to most SDK calls below. It holds whatever value the
     * hosting code stored, and it is null until that code stores one, because this class only
     * reads it.
     */
    public static Activity getActivityContext() {
        return mActivity;
    }

    /**
     * Public, static and written by nothing in this class. Whatever sets it must do so before
     * getPuid is called.
     */
    public static Context mContext;
    /**
     * Read through getActivityContext by init, the login, link and customer calls, exitGame and
     * others. If it is still null when they run, the SDK receives a null activity.
     */
    public static Activity mActivity;

    /**
     * Lets Unity turn on logging of every outgoing callback. It affects only the isDebug check in
     * callBackToUnity.
     */
    public static void showDebugLog(boolean val) {
        isDebug = val;
    }

    /**
     * Every asynchronous result leaves this class through here, as UnitySendMessage(gameObject,
     * method, string). Because the only payload is a string, the converters below return JSON text
     * rather than objects, and a plain outcome is sent as the literal success. When isDebug is
     * set, the method name and the full payload are logged first, and that payload can include
     * session tokens.
     */
    private static void callBackToUnity(String gameObjName, String methodName, String data) {
        if (isDebug) {
            Log.i("LManager", "for unity:" + methodName + " " + data);
        }
        UnityPlayer.UnitySendMessage(gameObjName, methodName, data);
    }

    /**
     * Initializes the core SDK with a content version. An empty or null argument becomes "0", so
     * null gives "0" and "1.4" stays "1.4". Results arrive later as sdkInitSuccess with the
     * literal success, or as sdkInitFailed with the error JSON.
     */
    public static void init(final String gameContentVersion, boolean isMO) {
        final Activity context = getActivityContext();
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + gameContentVersion + "--isMO:" + isMO + " " + Thread.currentThread().getName());
        String contentVersion = "0";
        if (gameContentVersion != null && gameContentVersion.length() != 0) {
            contentVersion = gameContentVersion;
        }

        // With isMO set, the method returns after logging, before the SDK call. The SDK is then
        // not initialized by this path, and Unity receives neither sdkInitSuccess nor
        // sdkInitFailed, so Unity code should not wait for an init result in that mode.
        if (isMO) {
            return;
        }

        // The configuration carries only the normalized content version. Both callback branches
        // report to Unity, so exactly one of the two init messages follows each call that gets
        // this far, as long as the SDK invokes one of them.
        BranelinSDKCore.getInstance().SDKInit(context, new BranelinSDKConfiguration(contentVersion), new BranelinSDKCallback< BranelinSDKInitResult>() {
            @Override
            public void success( BranelinSDKInitResult result) {
                Log.i("LManager", "MopubUnityPlugin-init-success");
                callBackToUnity(UNITY_CLASS, "sdkInitSuccess", "success");
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                Log.i("LManager", "MopubUnityPlugin-init-failure");
                callBackToUnity(UNITY_CLASS, "sdkInitFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Overload without the isMO flag. It always takes the full SDK init path, because it passes
     * false. Its log line is written after init has been requested, not before.
     */
    public static void init(final String gameContentVersion) {
        init(gameContentVersion, false);
        Log.i("LManager", "UnityPlugin-init-gameContentVersion:" + gameContentVersion);
    }

    /**
     * Turns an SDK error into a flat JSON object with the keys errorDomain, domainCode,
     * domainMessage, clientCode, clientMessage and exception. Any exception inside the try block
     * is printed and swallowed, and the keys added before it stay, so a string is always returned.
     * A null error throws on the first getter inside the try block, and that is caught, which
     * gives {}. payment failures wrap this result in BranelinSDKErrorWithExtraDataTOJson.
     */
    public static String BranelinSDKErrorToJson(BranelinSDKError error) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("errorDomain", error.getErrorDomain());
            errorJson.put("domainCode", error.getDomainCode());
            errorJson.put("domainMessage", error.getDomainMessage());
            errorJson.put("clientCode", error.getClientCode());
            errorJson.put("clientMessage", error.getClientMessage());
            // exception holds the literal Null when no exception is attached. Otherwise it holds
            // error.toString(), the string form of the whole error object.
            String expStr = "Null";
            if (error.getException() != null) {
                expStr = error.toString();
            }
            errorJson.put("exception", expStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorJson.toString();
    }

    /**
     * Automatic login-and-link with account type Unknow. Success sends sdkLoginSuccess with the
     * token JSON from AccessTokenToJsonStr, and failure sends sdkLoginFailed with the error JSON.
     * The try block guards only the success path. If getAccessToken returns null,
     * AccessTokenToJsonStr catches the exception itself and yields "". If getAccessToken or the
     * send throws instead, the exception is printed and Unity gets no message for that attempt.
     */
    public static void login() {
        Log.i("LManager", "Plugin-login");
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(getActivityContext(), BranelinSDKAccountType.Unknow, new BranelinSDKCallback< BranelinSDKLoginResult>() {
            @Override
            public void success( BranelinSDKLoginResult MopubSDKLoginResult) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginSuccess", AccessTokenToJsonStr(MopubSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "sdkLoginFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Logs out through the login manager. Any success string from the SDK is dropped, so Unity
     * gets sdkLogoutSuccess with the literal success, or sdkLogoutFailed with the error JSON.
     */
    public static void logout() {
        Log.i("LManager", "Plugin-logout");
        BranelinSDKLoginManager.getInstance().logout(getActivityContext(), new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                callBackToUnity(UNITY_CLASS, "sdkLogoutSuccess", "success");
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "sdkLogoutFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }


    /**
     * Device login without an activation code. It delegates with null, so the request's activeCode
     * is null.
     */
    public static void loginWithDevice() {
        Log.i("LManager", "Plugin-loginWithDevice");
        loginWithDevice(null);
    }

    /**
     * Builds a device-login request that may create an account, with an optional activeCode that
     * can be null. Results go to sdkLoginDeviceSuccess, carrying the same token JSON as login(),
     * or to sdkLoginDeviceFailed. As in login(), an exception on the success path is printed and
     * nothing is sent.
     */
    public static void loginWithDevice(String activeCode) {
        Log.i("LManager", "Plugin-loginWithDevice---activeCode:" + activeCode);
        LoginWithDeviceRequest loginWithDeviceRequest = new LoginWithDeviceRequest();
        // setCreateAccount(true) is set on the device and WeChat requests, but not on the mobile
        // or email requests below.
        loginWithDeviceRequest.setCreateAccount(true);
        loginWithDeviceRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithDevice(getActivityContext(), loginWithDeviceRequest, new BranelinSDKCallback< BranelinSDKLoginResult>() {
            @Override
            public void success( BranelinSDKLoginResult MopubSDKLoginResult) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginDeviceSuccess", AccessTokenToJsonStr(MopubSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "sdkLoginDeviceFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * WeChat login without an activation code. It delegates with null.
     */
    public static void loginWithWeChat() {
        loginWithWeChat(null);
    }

    /**
     * Same shape as loginWithDevice: a request that may create an account, plus an optional
     * activeCode. It reports sdkLoginWeChatSuccess with token JSON or sdkLoginWeChatFailed with
     * error JSON.
     */
    public static void loginWithWeChat(String activeCode) {
        Log.i("LManager", "Plugin-loginWithWeChat---activeCode:" + activeCode);
        LoginWithWeChatRequest loginWithWeChatRequest = new LoginWithWeChatRequest();
        loginWithWeChatRequest.setCreateAccount(true);
        loginWithWeChatRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithWeChat(getActivityContext(), loginWithWeChatRequest, new BranelinSDKCallback< BranelinSDKLoginResult>() {
            @Override
            public void success( BranelinSDKLoginResult MopubSDKLoginResult) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginWeChatSuccess", AccessTokenToJsonStr(MopubSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "sdkLoginWeChatFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }


    /**
     * Asks the SDK to send a code to the given mobile number. The SDK's success string is dropped,
     * and Unity gets only the literal success under fetchMobileAuthCodeSuccess. The code itself is
     * then passed back in through loginWithMobile.
     */
    public static void fetchMobileAuthCode(final String mobile) {
        Log.i("LManager", "Plugin-fetchMobileAuthCode");
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(getActivityContext(), mobile, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                callBackToUnity(UNITY_CLASS, "fetchMobileAuthCodeSuccess", "success");
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "fetchMobileAuthCodeFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Mobile login without an activation code. The second argument is the auth code and is passed
     * on as authCode.
     */
    public static void loginWithMobile(String mobile, String code) {
        loginWithMobile(mobile, code, null);
    }

    /**
     * Builds the request from the mobile number and auth code, then adds the optional activeCode.
     * Results go to sdkLoginMobileSuccess with token JSON, or to sdkLoginMobileFailed.
     */
    public static void loginWithMobile(String mobile, String authCode, String activeCode) {
        Log.i("LManager", "Plugin-loginWithMobile---activeCode:" + activeCode);
        LoginWithMobileRequest loginWithMobileRequest = new LoginWithMobileRequest(mobile, authCode);
        loginWithMobileRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithMobile(getActivityContext(), loginWithMobileRequest, new BranelinSDKCallback< BranelinSDKLoginResult>() {
            @Override
            public void success( BranelinSDKLoginResult MopubSDKLoginResult) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginMobileSuccess", AccessTokenToJsonStr(MopubSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "sdkLoginMobileFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }


    /**
     * Requests an email verification code. It is the only login-manager call here made without the
     * activity. The success string is replaced by the literal success.
     */
    public static void fetchEmailAuthCode(String email) {
        Log.i("LManager", "Plugin-fetchEmailAuthCode");
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                callBackToUnity(UNITY_CLASS, "fetchEmailAuthCodeSuccess", "success");
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "fetchEmailAuthCodeFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Email login without an activation code. It delegates with null.
     */
    public static void loginWithEmail(String email, String password, String authCode) {
        loginWithEmail(email, password, authCode, null);
    }

    /**
     * The request is built from email and password, with authCode set separately through setCode
     * and an optional activeCode. Results go to sdkLoginEmailSuccess with token JSON, or to
     * sdkLoginEmailFailed.
     */
    public static void loginWithEmail(String email, String password, String authCode, String activeCode) {
        Log.i("LManager", "Plugin-loginWithEmail---activeCode:" + activeCode);
        LoginWithEmailRequest loginWithEmailRequest = new LoginWithEmailRequest(email, password);
        loginWithEmailRequest.setCode(authCode);
        loginWithEmailRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithEmail(getActivityContext(), loginWithEmailRequest, new BranelinSDKCallback< BranelinSDKLoginResult>() {
            @Override
            public void success( BranelinSDKLoginResult MopubSDKLoginResult) {
                try {
                    callBackToUnity(UNITY_CLASS, "sdkLoginEmailSuccess", AccessTokenToJsonStr(MopubSDKLoginResult.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "sdkLoginEmailFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }


    /**
     * The SDK receives email, authCode, password, in that order: the code comes before the
     * password, the reverse of this method's own parameter order. Unity gets
     * resetPasswordWithEmailSuccess with the literal success, or resetPasswordWithEmailFailed with
     * the error JSON.
     */
    public static void resetPasswordWithEmail(String email, String password, String authCode) {
        Log.i("LManager", "Plugin-resetPasswordWithEmail");
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(getActivityContext(), email, authCode, password, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                callBackToUnity(UNITY_CLASS, "resetPasswordWithEmailSuccess", "success");
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "resetPasswordWithEmailFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Runs the SDK's auto-login that favors the Google Play account. Unlike the other link
     * methods, success sends token JSON rather than the literal success, under
     * sdkLinkGameCenterSuccess. Failure is sent as sdkLinkGameCenterSuccessFailed, and the Unity
     * side must use these names exactly. The outer try catches exceptions thrown while the request
     * is being made, and also those from a callback if the SDK runs it on the same call stack.
     */
    public static void linkGoogle() {
        Log.i("LManager", "linkGoogle");
        try {
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(getActivityContext(), new BranelinSDKCallback< BranelinSDKLoginResult>() {
                @Override
                public void success( BranelinSDKLoginResult MopubSDKLoginResult) {
                    Log.i("LManager", "linkGoogle-success-callback");
                    String objectStr = AccessTokenToJsonStr(MopubSDKLoginResult.getAccessToken());
                    Log.i("LManager", "linkGoogle-success-callback--result");
                    callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccess", objectStr);
                    Log.i("LManager", "linkGoogle-success-callback--finish");
                }

                @Override
                public void failure( BranelinSDKError MopubSDKError) {
                    Log.i("LManager", "linkGoogle-failure-callback");
                    callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccessFailed", BranelinSDKErrorToJson(MopubSDKError));
                }
            });
        } catch (Exception e1) {
            Log.i("LManager", "linkGoogle-e1");
            e1.printStackTrace();
        }

    }

    /**
     * Links the current account to Facebook. The LinkResult is dropped, so success sends the
     * literal success under sdkLinkFacebookSuccess. Failure sends sdkLinkFacebookSuccessFailed
     * with the error JSON.
     */
    public static void linkFacebook() {
        Log.i("LManager", "linkFacebook");
        BranelinSDKLoginManager.getInstance().linkFacebook(getActivityContext(), new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                callBackToUnity(UNITY_CLASS, "sdkLinkFacebookSuccess", "success");
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "sdkLinkFacebookSuccessFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Two-step chain: once the WeChat link succeeds, a WeChat login runs with a null request, and
     * only its success sends sdkLinkWeChatSuccess. A failure at either step sends the same
     * sdkLinkWeChatSuccessFailed name, so Unity cannot tell from the name which step failed, only
     * from the error JSON.
     */
    public static void linkWeChat() {
        Log.i("LManager", "linkWeChat");
        BranelinSDKLoginManager.getInstance().linkWeChat(getActivityContext(), new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                BranelinSDKLoginManager.getInstance().loginWithWeChat(getActivityContext(), null, new BranelinSDKCallback< BranelinSDKLoginResult>() {
                    @Override
                    public void success( BranelinSDKLoginResult MopubSDKLoginResult) {
                        callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccess", "success");
                    }

                    @Override
                    public void failure( BranelinSDKError MopubSDKError) {
                        callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccessFailed", BranelinSDKErrorToJson(MopubSDKError));
                    }
                });
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccessFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Links an email account using email, password and code together in one request. Unity gets
     * sdkLinkEmailSuccess with the literal success, or sdkLinkEmailSuccessFailed with the error
     * JSON.
     */
    public static void linkEmail(String email, String password, String code) {
        Log.i("LManager", "linkEmail");
        LinkWithEmailRequest linkWithEmailRequest = new LinkWithEmailRequest(email, password, code);
        BranelinSDKLoginManager.getInstance().linkEmail(getActivityContext(), linkWithEmailRequest, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                callBackToUnity(UNITY_CLASS, "sdkLinkEmailSuccess", "success");
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "sdkLinkEmailSuccessFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Checks a session token, for example the sessionToken field from the token JSON. The SDK's
     * response string is dropped, and Unity gets only the literal success or the error JSON.
     */
    public static void verifySessionToken(String sessionToken) {
        Log.i("LManager", "Plugin-verifySessionToken");
        BranelinSDKLoginManager.getInstance().verifySessionToken(getActivityContext(), sessionToken, new BranelinSDKCallback<String>() {
            @Override
            public void success(String MopubSDKVerifyResponse) {
                callBackToUnity(UNITY_CLASS, "verifySessionTokenSuccess", "success");
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "verifySessionTokenFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Asks the SDK for an invite code. The code string is forwarded raw as the payload of
     * createInviteCodeSuccess, not wrapped in JSON.
     */
    public static void createInviteCode() {
        Log.i("LManager", "Plugin-createInviteCode");
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
            @Override
            public void onSuccess(String MopubSDKInviteCode) {
                callBackToUnity(UNITY_CLASS, "createInviteCodeSuccess", MopubSDKInviteCode);
            }

            @Override
            public void onFail( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "createInviteCodeFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Fetches the accounts invited by the current user. On success the list becomes a JSON array
     * string through inviteeListToJson.
     */
    public static void fetchInviteeList() {
        Log.i("LManager", "Plugin-fetchInviteeList");
        BranelinSDKInviteCodeManager.getInstance().fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
            @Override
            public void onSuccess(List<String> MopubSDKInviteeList) {
                callBackToUnity(UNITY_CLASS, "fetchInviteeListSuccess", inviteeListToJson(MopubSDKInviteeList));
            }

            @Override
            public void onFail( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "fetchInviteeListFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Copies each invitee string into a JSON array in list order, so [a, b] gives ["a","b"] and an
     * empty list gives []. There is no try block, and the loop reads the list directly, so the
     * list must be non-null.
     */
    private static String inviteeListToJson(List<String> inviteeList) {
        JSONArray arrayJson = new JSONArray();
        for (String inviteeJsonStr :
                inviteeList) {
            arrayJson.put(inviteeJsonStr);
        }
        return arrayJson.toString();
    }

    /**
     * Submits an invite code. The reward string from the SDK goes to Unity raw under
     * uploadInviteCodeSuccess.
     */
    public static void uploadInviteCode(String inviteCode) {
        Log.i("LManager", "Plugin-uploadInviteCode");
        BranelinSDKInviteCodeManager.getInstance().uploadInviteCode(inviteCode, new BranelinSDKUploadInviteCodeCallback() {
            @Override
            public void onSuccess(String MopubSDKReward) {
                callBackToUnity(UNITY_CLASS, "uploadInviteCodeSuccess", MopubSDKReward);
            }

            @Override
            public void onFail( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "uploadInviteCodeFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Fire-and-forget. No callback is registered, so Unity receives no message from this call.
     */
    public static void openPrevention() {
        Log.i("LManager", "Plugin-openPrevention");
        BranelinSDKAddictionPreventionManager.getInstance().openPrevention();
    }

    /**
     * Synchronous: the SDK's long value goes straight back to the Unity caller as a return value,
     * with no message sent. Its unit is whatever the SDK uses.
     */
    public static long getTotalOnlineTime() {
        Log.i("LManager", "Plugin-getTotalOnlineTime");
        return BranelinSDKAddictionPreventionManager.getInstance().getTotalOnlineTime();
    }

    /**
     * Fetches ID card data. On success it sends only the birthday, as JSON built by
     * idCardInfoToJsonStr.
     */
    public static void fetchIdCardInfo() {
        Log.i("LManager", "Plugin-fetchIdCardInfo");
        BranelinSDKAddictionPreventionManager.getInstance().fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIdCardInfo MopubSDKIdCardInfo) {
                callBackToUnity(UNITY_CLASS, "fetchIdCardInfoSuccess", idCardInfoToJsonStr(MopubSDKIdCardInfo));
            }

            @Override
            public void onFail( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "fetchIdCardInfoFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Only the birthday field is exposed, so an info object gives {"birthday":...}. Any exception,
     * including a null info object, returns "" rather than {}, so Unity has to accept an empty
     * payload under fetchIdCardInfoSuccess.
     */
    private static String idCardInfoToJsonStr(BranelinSDKIdCardInfo idCardInfo) {
        try {
            JSONObject infoJson = new JSONObject();
            infoJson.put("birthday", idCardInfo.getBirthday());
            return infoJson.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Submits a real name and ID number for verification. The success callback carries no data, so
     * Unity gets the literal success.
     */
    public static void verifyIdCard(String realName, String idCard) {
        Log.i("LManager", "Plugin-verifyIdCard");
        BranelinSDKAddictionPreventionManager.getInstance().verifyIdCard(realName, idCard, new BranelinSDKVerifyIdCardCallback() {
            @Override
            public void onSuccess() {
                callBackToUnity(UNITY_CLASS, "verifyIdCardSuccess", "success");
            }

            @Override
            public void onFail( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "verifyIdCardFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * The paid amount arrives from the SDK as a string and is forwarded unchanged under
     * fetchPaidAmountSuccess.
     */
    public static void fetchPaidAmount() {
        Log.i("LManager", "Plugin-fetchPaidAmount");
        BranelinSDKAddictionPreventionManager.getInstance().fetchPaidAmount(new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(String MopubSDKPaidAmount) {
                callBackToUnity(UNITY_CLASS, "fetchPaidAmountSuccess", MopubSDKPaidAmount);
            }

            @Override
            public void onFail( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "fetchPaidAmountFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Reports the loaded character to the core SDK. It is synchronous and sends no message to
     * Unity. power and vip arrive as ints, while the level is a string.
     */
    public static void onRoleLoaded(
            String roleId,
            String roleName,
            String serverId,
            String serverName,
            String roleLevel,
            String regionId,
            int power,
            int vip) {
        Log.i("LManager", "Plugin-onRoleLoaded");
        // The constructor takes roleLevel before serverId and serverName, which differs from this
        // method's parameter order, so keep it that way when changing either signature.
        BranelinSDKRoleInfo roleInfo = new BranelinSDKRoleInfo(getActivityContext(), roleId, roleName, roleLevel, serverId, serverName);
        // regionId is stored through setChapter. No other region field is set here.
        roleInfo.setChapter(regionId);
        // power and vip are autoboxed to Integer and stored as Number values under combatValue and
        // pointValue. For example, power 1200 and vip 3 give {combatValue=1200, pointValue=3}.
        Map<String, Number> map = new HashMap<>();
        map.put("combatValue",power);
        map.put("pointValue",vip);
        roleInfo.setExt(map);
        BranelinSDKCore.getInstance().onRoleLoaded(roleInfo);
    }

    /**
     * Asks the SDK to handle exiting the game. Only its success finishes the current activity.
     * Neither branch sends anything to Unity.
     */
    public static void exitGame() {
        Log.i("LManager", "Plugin-exitGame");
        BranelinSDKCore.getInstance().exitGame(getActivityContext(), new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                getActivityContext().finish();
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                // On failure the activity keeps running and no message is sent, so the game stays
                // as it was.
                ;
            }
        });
    }

    /**
     * Serializes a login token for Unity. It writes accountID and sessionToken, then an optional
     * linkedAccount.accounts array, then currentNickName and lastLoginTimestamp. For example, a
     * token with device and email links gives
     * {"accountID":..,"sessionToken":..,"linkedAccount":{"accounts":[{"accountType":1},{"accountType":7}]},...}.
     * A null token throws on getAccountID inside the try block, and that is caught, so the method
     * returns "". The login, link and currentAccessToken paths all use this method.
     */
    public static String AccessTokenToJsonStr(BranelinSDKAccessToken currentToken) {
        try {
            JSONObject currentTokenJson = new JSONObject();
            currentTokenJson.put("accountID", currentToken.getAccountID());
            currentTokenJson.put("sessionToken", currentToken.getSessionToken());
            BranelinSDKLinkedAccount linkedAccount = currentToken.getLinkedAccount();
            // With no linked-account object, the linkedAccount key is left out altogether.
            if (linkedAccount != null) {
                // Looks up each of the seven account types separately. A type that is not linked
                // yields null and is skipped below.
                BranelinSDKThirdPartyAccount deviceAccount = linkedAccount.getAccountWithType( BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount googleAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknownAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                BranelinSDKThirdPartyAccount facebookAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
                BranelinSDKThirdPartyAccount weChatAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.WeChat);
                BranelinSDKThirdPartyAccount mobileAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Mobile);
                BranelinSDKThirdPartyAccount emailAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Email);

                // Entries are added in the order the checks run, not by code value. Unknow, which
                // has code 0, therefore lands after Google, which has code 3.
                JSONArray linkedAccountArray = new JSONArray();

                if (deviceAccount != null) {
                    JSONObject deviceJsonObj = new JSONObject();
                    // Each linked account becomes an object holding only a numeric accountType.
                    // The codes are fixed here as Device 1, Google 3, Unknow 0, Facebook 4, WeChat
                    // 5, Mobile 6 and Email 7, and they must stay in step with the Unity side's
                    // reading of them.
                    deviceJsonObj.put("accountType", 1);
                    linkedAccountArray.put(deviceJsonObj);
                }
                if (googleAccount != null) {
                    JSONObject googleJsonObj = new JSONObject();
                    googleJsonObj.put("accountType", 3);
                    linkedAccountArray.put(googleJsonObj);
                }
                if (unknownAccount != null) {
                    JSONObject unknownJsonObj = new JSONObject();
                    unknownJsonObj.put("accountType", 0);
                    linkedAccountArray.put(unknownJsonObj);
                }
                if (facebookAccount != null) {
                    JSONObject facebookJsonObj = new JSONObject();
                    facebookJsonObj.put("accountType", 4);
                    linkedAccountArray.put(facebookJsonObj);
                }
                if (weChatAccount != null) {
                    JSONObject weChatJsonObj = new JSONObject();
                    weChatJsonObj.put("accountType", 5);
                    linkedAccountArray.put(weChatJsonObj);
                }
                if (mobileAccount != null) {
                    JSONObject mobileJsonObj = new JSONObject();
                    mobileJsonObj.put("accountType", 6);
                    linkedAccountArray.put(mobileJsonObj);
                }
                if (emailAccount != null) {
                    JSONObject emailJsonObj = new JSONObject();
                    emailJsonObj.put("accountType", 7);
                    linkedAccountArray.put(emailJsonObj);
                }
                // If none of the seven types is linked, the empty array is dropped and the
                // linkedAccount key is left out. Unity should treat a missing key the same as
                // having no accounts.
                if (linkedAccountArray.length() != 0) {
                    JSONObject linkedAccountsJsonObj = new JSONObject();
                    linkedAccountsJsonObj.put("accounts", linkedAccountArray);
                    currentTokenJson.put("linkedAccount", linkedAccountsJsonObj);
                }
            }
            // These two fields are written after the linked accounts. With org.json, a null
            // nickname puts no key, or removes an existing one, so currentNickName can be missing.
            currentTokenJson.put("currentNickName", currentToken.getNickName());
            currentTokenJson.put("lastLoginTimestamp", currentToken.getLastLoginTimestamp());
            // the session token is not written to the log
            LogUtil.e("currentToken" + currentToken.getAccountID());
            return currentTokenJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception. Callers then send an empty string, not a JSON object.
        return "";
    }

    /**
     * Registers a push-style listener. Every update from the SDK sends the whole unconsumed list
     * to Unity as unconsumedItemUpdated. The first argument is passed as null. Calling this again
     * registers a new callback instance through the same setter.
     */
    public static void setUnconsumedItemUpdatedListener() {
        Log.i("LManager", "Plugin-setUnconsumedItemUpdatedListener");
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> unconsumedItems) {
                callBackToUnity(UNITY_CLASS, "unconsumedItemUpdated", purchasedItemListToJsonStr(unconsumedItems));
            }
        });
    }

    /**
     * Each item is turned into a JSON object, and that object's toString is then added as a string
     * element. The result is therefore an array of JSON strings, for example
     * ["{\"itemID\":\"gem1\",\"sdkOrderID\":...}"], and Unity has to parse each element a second
     * time. The field set matches unconsumedPurchasedItemsToJsonStr; only the log prefix differs.
     * On an exception, including a null list, it returns "".
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> unconsumedItems) {
        try {
            JSONArray unconsumedItemsJson = new JSONArray();
            for (BranelinSDKPurchasedItem purchasedItem : unconsumedItems) {
                JSONObject purchasedItemJson = new JSONObject();
                purchasedItemJson.put("itemID", purchasedItem.getItemID());
                purchasedItemJson.put("sdkOrderID", purchasedItem.getSdkOrderID());
                purchasedItemJson.put("purchaseTimeMS", purchasedItem.getPurchaseDate());
                purchasedItemJson.put("consumeTimeMS", purchasedItem.getConsumeDate());
                purchasedItemJson.put("consumeState", purchasedItem.getConsumeState());

                unconsumedItemsJson.put(purchasedItemJson.toString());
            }
            // Logged at error level through LogUtil, whatever the value of isDebug, and includes
            // every order ID in the list.
            LogUtil.e("unconsumedItemUpdated：" + unconsumedItemsJson.toString());
            return unconsumedItemsJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Registers the subscription-update listener with a null first argument. Each update sends the
     * full list as subscriptionItemUpdated, encoded by subscriptionItemListToJsonStr.
     */
    public static void setSubscriptionIntemUpdatedlistener() {
        Log.i("LManager", "Plugin-setSubscriptionIntemUpdatedlistener");
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> subscriptionItems) {
                callBackToUnity(UNITY_CLASS, "subscriptionItemUpdated", subscriptionItemListToJsonStr(subscriptionItems));
            }
        });
    }

    /**
     * Same pattern as the purchased-item converter. Each subscription becomes a JSON string
     * element with itemID, sdkOrderID, validTimeMS, invalidTimeMS and state. An exception returns
     * "" instead of an array.
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> subscriptionItems) {
        try {
            JSONArray subscriptionItemsJson = new JSONArray();
            for (BranelinSDKSubscriptionItem subscriptionItem : subscriptionItems) {
                JSONObject subscriptionItemJson = new JSONObject();
                subscriptionItemJson.put("itemID", subscriptionItem.getItemID());
                subscriptionItemJson.put("sdkOrderID", subscriptionItem.getSdkOrderID());
                subscriptionItemJson.put("validTimeMS", subscriptionItem.getValidTime());
                subscriptionItemJson.put("invalidTimeMS", subscriptionItem.getInvalidTime());
                subscriptionItemJson.put("state", subscriptionItem.getState());

                subscriptionItemsJson.put(subscriptionItemJson.toString());
            }
            LogUtil.e("subscriptionItemUpdated：" + subscriptionItemsJson.toString());
            return subscriptionItemsJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Queries product details with a null first argument. On success Unity receives the list from
     * paymentItemDetailsListToJsonStr, and on failure the error JSON.
     */
    public static void fetchPaymentItemDetails() {
        Log.i("LManager", "Plugin-fetchPaymentItemDetails");
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> paymentItemDetails) {
                callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsSuccess", paymentItemDetailsListToJsonStr(paymentItemDetails));
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsFailed", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Each product becomes a JSON string element holding itemID, displayName, the raw price,
     * currency, formattedPrice and type, so Unity has to parse twice. Unlike the purchase
     * converters, this one writes no log line. An exception returns "".
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> paymentItemDetails) {
        try {
            JSONArray paymentItemDetailsJson = new JSONArray();
            for (BranelinSDKPaymentItemDetails paymentItemDetail : paymentItemDetails) {
                JSONObject paymentItemDetailJson = new JSONObject();
                paymentItemDetailJson.put("itemID", paymentItemDetail.getItemID());
                paymentItemDetailJson.put("displayName", paymentItemDetail.getDisplayName());
                paymentItemDetailJson.put("price", paymentItemDetail.getPrice());
                paymentItemDetailJson.put("currency", paymentItemDetail.getCurrency());
                paymentItemDetailJson.put("formattedPrice", paymentItemDetail.getFormattedPrice());
                paymentItemDetailJson.put("type", paymentItemDetail.getType());
                paymentItemDetailsJson.put(paymentItemDetailJson.toString());
            }
            return paymentItemDetailsJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The success message is named fetchUnconsumedPurchasedItems, with no Success suffix, and
     * failure uses fetchUnconsumedPurchasedItemFailedDelegate. The Unity side must match both
     * names exactly.
     */
    public static void fetchUnconsumedPurchasedItems() {
        Log.i("LManager", "Plugin-fetchUnconsumedPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> unconsumedPurchasedItems) {
                callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItems", unconsumedPurchasedItemsToJsonStr(unconsumedPurchasedItems));
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Also used by fetchAllPurchasedItems, so that path's log lines carry the
     * unconsumedPurchasedItems prefix as well. The output matches purchasedItemListToJsonStr: an
     * array of JSON strings, or "" after an exception.
     */
    private static String unconsumedPurchasedItemsToJsonStr(List<BranelinSDKPurchasedItem> unconsumedItems) {
        try {
            JSONArray unconsumedItemsJson = new JSONArray();
            for (BranelinSDKPurchasedItem purchasedItem : unconsumedItems) {
                JSONObject purchasedItemJson = new JSONObject();
                purchasedItemJson.put("itemID", purchasedItem.getItemID());
                purchasedItemJson.put("sdkOrderID", purchasedItem.getSdkOrderID());
                purchasedItemJson.put("purchaseTimeMS", purchasedItem.getPurchaseDate());
                purchasedItemJson.put("consumeTimeMS", purchasedItem.getConsumeDate());
                purchasedItemJson.put("consumeState", purchasedItem.getConsumeState());

                unconsumedItemsJson.put(purchasedItemJson.toString());
            }
            LogUtil.e("unconsumedPurchasedItems：" + unconsumedItemsJson.toString());
            return unconsumedItemsJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Used by fetchAllPurchasedSubscriptionItems. It writes the same fields and nesting as
     * subscriptionItemListToJsonStr and differs only in its log prefix.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> subscriptionItems) {
        try {
            JSONArray subscriptionItemsJson = new JSONArray();
            for (BranelinSDKSubscriptionItem subscriptionItem : subscriptionItems) {
                JSONObject subscriptionItemJson = new JSONObject();
                subscriptionItemJson.put("itemID", subscriptionItem.getItemID());
                subscriptionItemJson.put("sdkOrderID", subscriptionItem.getSdkOrderID());
                subscriptionItemJson.put("validTimeMS", subscriptionItem.getValidTime());
                subscriptionItemJson.put("invalidTimeMS", subscriptionItem.getInvalidTime());
                subscriptionItemJson.put("state", subscriptionItem.getState());

                subscriptionItemsJson.put(subscriptionItemJson.toString());
            }
            LogUtil.e("subscriptionPurchasedItems：" + subscriptionItemsJson.toString());
            return subscriptionItemsJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Fetches every purchased item, not only unconsumed ones, and encodes them with the
     * unconsumed-item converter. The success name has no Success suffix, and the failure name ends
     * in FailedDelegate.
     */
    public static void fetchAllPurchasedItems() {
        Log.i("LManager", "Plugin-fetchAllPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> purchasedItems) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItems", unconsumedPurchasedItemsToJsonStr(purchasedItems));
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Fetches all purchased subscriptions. The success name has no Success suffix, and the failure
     * name is fetchAllPurchasedSubscriptionItemsFailedDelegate.
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        Log.i("LManager", "Plugin-fetchAllPurchasedSubscriptionItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> subscriptionItems) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJsonStr(subscriptionItems));
            }

            @Override
            public void failure( BranelinSDKError MopubSDKError) {
                callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(MopubSDKError));
            }
        });
    }

    /**
     * Restores subscriptions. Success carries no data and is sent as the literal success; failure
     * sends the error JSON.
     */
    public static void restoreSubscription() {
        Log.i("LManager", "Plugin-restoreSubscription");
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                callBackToUnity(UNITY_CLASS, "restoreSubscriptionSuccess", "success");
            }

            @Override
            public void restoreFailed( BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "restoreSubscriptionFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Fire-and-forget, with no callback and no message to Unity. The argument is an sdkOrderID
     * such as those found in the purchased-item JSON.
     */
    public static void consumePurchase(String sdkOrderID) {
        Log.i("LManager", "Plugin-consumePurchase");
        BranelinSDKPaymentManager.getInstance().consumePurchase(sdkOrderID);
    }

    /**
     * Starts a purchase. Only two outcomes are reported here: paymentProcessing with the payment
     * info JSON, and paymentFailed with the error and payment info together. There is no separate
     * success callback in this interface.
     */
    public static void startPayment(String itemID,
                                    String cpOrderId,
                                    String characterName,
                                    String characterId,
                                    String serverId,
                                    String serverName) {
        Log.i("LManager", "Plugin-startPayment");
        // The third and fourth constructor slots are fixed at 0L and null. serverName is passed
        // before serverId, the reverse of this method's parameters.
        BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemID,
                cpOrderId,
                0L,
                null,
                characterName,
                characterId,
                serverName,
                serverId);

        // The paymentInfo handed to each callback is the SDK's, so fields such as sdkOrderID can
        // differ from the object built above.
        BranelinSDKPaymentManager.getInstance().startPayment(paymentInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                callBackToUnity(UNITY_CLASS, "paymentProcessing", paymentInfoToJsonStr(paymentInfo));
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                callBackToUnity(UNITY_CLASS, "paymentFailed", BranelinSDKErrorWithExtraDataTOJson(paymentInfo, error));
            }
        });
    }

    /**
     * Both values are added as JSON strings, not as nested objects. For example,
     * {"MopubSDKError":"{\"errorDomain\":...}","paymentInfo":"{\"itemID\":...}"}, so Unity parses
     * the outer object and then each inner string. An exception is printed, and the keys already
     * added are kept.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
        JSONObject errorWithExtraDataJson = new JSONObject();
        try {
            errorWithExtraDataJson.put("MopubSDKError", BranelinSDKErrorToJson(error));
            errorWithExtraDataJson.put("paymentInfo", paymentInfoToJsonStr(paymentInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorWithExtraDataJson.toString();
    }

    /**
     * Writes nine payment fields, spelling the keys cpOrderID and characterID with a capital ID.
     * With org.json, a null getter value such as a null currency leaves its key out. Any
     * exception, including a null paymentInfo, returns "".
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo paymentInfo) {
        try {
            JSONObject paymentInfoJson = new JSONObject();
            paymentInfoJson.put("itemID", paymentInfo.getItemID());
            paymentInfoJson.put("cpOrderID", paymentInfo.getCpOrderID());
            paymentInfoJson.put("sdkOrderID", paymentInfo.getSdkOrderID());
            paymentInfoJson.put("price", paymentInfo.getPrice());
            paymentInfoJson.put("currency", paymentInfo.getCurrency());
            paymentInfoJson.put("characterName", paymentInfo.getCharacterName());
            paymentInfoJson.put("characterID", paymentInfo.getCharacterID());
            paymentInfoJson.put("serverName", paymentInfo.getServerName());
            paymentInfoJson.put("serverID", paymentInfo.getServerID());

            return paymentInfoJson.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Synchronous: returns the current token as JSON directly to the caller. With no current
     * token, AccessTokenToJsonStr catches the null dereference and returns "".
     */
    public static String currentAccessToken() {
        Log.i("LManager", "Plugin-currentAccessToken");
        return AccessTokenToJsonStr(BranelinSDKAccessToken.currentAccessToken());
    }

    /**
     * Synchronous availability check for the given placement tag. The boolean is returned straight
     * to the Unity caller, and no message is sent.
     */
    public static boolean hasRewardedVideo(String tag) {
        Log.i("LManager", "Plugin-hasRewardedVideo");
        return BraneLinSDK.hasRewardedVideo(tag);
    }

    /**
     * Same synchronous pattern as hasRewardedVideo, for interstitial ads.
     */
    public static boolean hasInterstitial(String tag) {
        Log.i("LManager", "Plugin-hasInterstitial");
        return BraneLinSDK.hasInterstitial(tag);
    }

    /**
     * Fire-and-forget show. This class does not report ad results through callBackToUnity.
     */
    public static void showVideoAd(String tag) {
        Log.i("LManager", "Plugin-showVideoAd");
        BraneLinSDK.showVideoAd(tag);
    }

    public static void showInterstitialAd(String tag) {
        Log.i("LManager", "Plugin-showInterstitialAd");
        BraneLinSDK.showInterstitialAd(tag);
    }

    /**
     * The int position is passed to the SDK unchanged. This class does no range check.
     */
    public static void showBanner(int position) {
        Log.i("LManager", "Plugin-showBanner");
        BraneLinSDK.showBanner(position);
    }

    public static void dismissBanner() {
        Log.i("LManager", "Plugin-dismissBanner");
        BraneLinSDK.dismissBanner();
    }

    /**
     * Synchronous check by tag, with the boolean returned directly to Unity.
     */
    public static boolean hasNativeAd(String tag) {
        Log.i("LManager", "Plugin-hasNativeAd");
        return BraneLinSDK.hasNativeAd(tag);
    }

    /**
     * x arrives as an int and y as a float, and both are passed through unchanged in that mix of
     * types.
     */
    public static void showNativeAdFixed(String tag, int x, float y) {
        Log.i("LManager", "Plugin-showNativeAdFixed");
        BraneLinSDK.showNativeAdFixed(tag, x, y);
    }

    public static void closeNativeAd(String tag) {
        Log.i("LManager", "Plugin-closeNativeAd");
        BraneLinSDK.closeNativeAd(tag);
    }

    /**
     * The SDK receives playerName before playerId, and serverName before serverId, the reverse of
     * this method's parameter order for each pair.
     */
    public static void logPlayerInfo(String playerId,
                                     String playerName,
                                     int playerLevel,
                                     String serverId,
                                     String serverName) {
        Log.i("LManager", "Plugin-logPlayerInfo");
        BranelinSDKEvents.logPlayerInfo(playerName, playerId, playerLevel, serverName, serverId);
    }

    /**
     * Forwards the event name and the property map unchanged. This class makes no copy or check of
     * the map.
     */
    public static void logCustomEvent(String eventName, Map<String, String> eventProperties) {
        Log.i("LManager", "Plugin-logCustomEvent");
        BranelinSDKEvents.logCustomEvent(eventName, eventProperties);
    }

    /**
     * Pass-through of an event name and an object-valued option map. Nothing is returned to Unity.
     */
    public static void logCustomAFEvent(String eventName, Map<String, Object> dataProcessingOptions) {
        Log.i("LManager", "Plugin-logCustomAFEvent");
        BranelinSDKEvents.logCustomAFEvent(eventName, dataProcessingOptions);
    }

    /**
     * The level and skin event methods that follow each forward a single ID string to the static
     * event API, with no callback.
     */
    public static void logStartLevel(String levelID) {
        Log.i("LManager", "Plugin-logStartLevel");
        BranelinSDKEvents.logStartLevel(levelID);
    }

    public static void logFinishLevel(String levelID) {
        Log.i("LManager", "Plugin-logFinishLevel");
        BranelinSDKEvents.logFinishLevel(levelID);
    }

    public static void logUnlockLevel(String levelID) {
        Log.i("LManager", "Plugin-logUnlockLevel");
        BranelinSDKEvents.logUnlockLevel(levelID);
    }

    public static void logSkipLevel(String levelID) {
        Log.i("LManager", "Plugin-logSkipLevel");
        BranelinSDKEvents.logSkipLevel(levelID);
    }

    public static void logSkinUsed(String skinID) {
        Log.i("LManager", "Plugin-logSkinUsed");
        BranelinSDKEvents.logSkinUsed(skinID);
    }

    public static void logAdEntrancePresent(String adTag) {
        Log.i("LManager", "Plugin-logAdEntrancePresent");
        BranelinSDKEvents.logAdEntrancePresent(adTag);
    }

    /**
     * Requests online parameters. Each time the listener fires, the map is sent as
     * inGameOnlineParams JSON built by mapParamsToJson.
     */
    public static void getInGameOnlineParams() {
        Log.i("LManager", "Plugin-getInGameOnlineParams");
        BraneLinSDK.getInGameOnlineParams(new BraneLinSDK.InGameOnlineParamsListener() {
            @Override
            public void onlineParamsUpdate(Map<String, String> configs) {
                callBackToUnity(UNITY_CLASS, "inGameOnlineParams", mapParamsToJson(configs));
            }
        });
    }

    /**
     * Copies string pairs into a JSON object, so {a=1} gives {"a":"1"}. An exception stops the
     * loop, keeps the entries already copied, and is logged. A null map fails on entrySet inside
     * the try block and yields {}. With org.json, a null value puts no key.
     */
    private static String mapParamsToJson(Map<String, String> configs) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, String> configItem :
                    configs.entrySet()) {
                object.put(configItem.getKey(), configItem.getValue());
            }
        } catch (Exception e) {
            Log.e("LManager", "MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return object.toString();
    }

    /**
     * Synchronous: returns the SDK's boolean result to the Unity caller, with no message sent.
     */
    public static boolean openJoinChatGroup() {
        Log.i("LManager", "Plugin-openJoinChatGroup");
        return BranelinSDKCore.getInstance().openJoinChatGroup(getActivityContext());
    }

    /**
     * Same synchronous boolean pattern as openJoinChatGroup, using the current activity.
     */
    public static boolean openRatingView() {
        Log.i("LManager", "Plugin-openRatingView");
        return BranelinSDKCore.getInstance().openRatingView(getActivityContext());
    }

    /**
     * Builds a local notification from five strings, including triggerTime, without parsing any of
     * them here. It returns the push manager's boolean result directly.
     */
    public static boolean addLocalNotification(
            String title,
            String body,
            String triggerTime,
            String category,
            String extra) {
        Log.i("LManager", "Plugin-addLocalNotification");
        BranelinSDKLocalMsg msg = new BranelinSDKLocalMsg(title, body, triggerTime, category, extra);
        return BranelinSDKPushManager.getInstance().addLocalNotification(getActivityContext(), msg);
    }

    /**
     * Registers the conversion-data listener through a static setter on the core class. The data
     * arrives later as aFInstallConversionData, whose name starts with a lowercase a, encoded with
     * mapParamsToJson.
     */
    public static void getAFInstallConversionData() {
        Log.i("LManager", "Plugin-getAFInstallConversionData");
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                callBackToUnity(UNITY_CLASS, "aFInstallConversionData", mapParamsToJson(conversionData));
            }
        });
    }

    /**
     * The only call that uses mContext rather than the activity. It returns the ID string
     * synchronously.
     */
    public static String getPuid() {
        Log.i("LManager", "Plugin-getPuid");
        return Puid.getPuid(getContext());
    }

    /**
     * Static SDK call given the activity. The string is returned directly.
     */
    public static String getAppDistributor() {
        Log.i("LManager", "Plugin-getAppDistributor");
        return BranelinSDKCore.getAppDistributor(getActivityContext());
    }

    /**
     * Instance call, made without any context. It returns the SDK's region string.
     */
    public static String getRegion() {
        Log.i("LManager", "Plugin-getRegion");
        return BranelinSDKCore.getInstance().getRegion();
    }

    /**
     * Opens the customer-service screen from the current activity. There is no callback.
     */
    public static void launchCustomer() {
        Log.i("LManager", "Plugin-launchCustomer");
        BranelinSDKCustomerManager.launchCustomer(getActivityContext());
    }

    /**
     * Same as launchCustomer, with a transit-page string passed unchanged.
     */
    public static void launchCustomerWithTransitPage(String transitPage) {
        Log.i("LManager", "Plugin-launchCustomerWithTransitPage");
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(getActivityContext(), transitPage);
    }

    /**
     * Registers a static unread-message callback. Each update sends the counts map to Unity as
     * unreadMessageUpdated.
     */
    public static void setCustomerUnreadMessageListener() {
        Log.i("LManager", "Plugin-setCustomerUnreadMessageListener");
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(
                new BranelinSDKCustomerUnreadMessageCallback() {
                    @Override
                    public void onUnreadMessageUpdate(Map<String, Integer> unreadMessage) {
                        callBackToUnity(
                                UNITY_CLASS,
                                "unreadMessageUpdated",
                                unreadMessageMapParamsToJson(unreadMessage)
                        );
                    }
                }
        );
    }

    /**
     * Like mapParamsToJson, but Integer values stay JSON numbers, so {support=2} gives
     * {"support":2}. An exception stops the loop with the earlier entries kept, and a null map
     * yields {}.
     */
    private static String unreadMessageMapParamsToJson(Map<String, Integer> unreadMessage) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, Integer> configItem :
                    unreadMessage.entrySet()) {
                object.put(configItem.getKey(), configItem.getValue());
            }
        } catch (Exception e) {
            Log.e("LManager", "MopubUnityPlugin---unreadMessageMapParamsToJson---parse error:" + e.getMessage());
        }
        return object.toString();
    }
}
