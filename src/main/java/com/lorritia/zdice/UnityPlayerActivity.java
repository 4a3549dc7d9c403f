/*
 * Hosts the Unity game on Android and bridges game script to native services. The game calls the
 * public zdice_ methods to read device, build and locale facts, log analytics events, open pages
 * and apps, vibrate, and drive in-app billing. onCreate sets up config, launch stats, a splash
 * overlay and the billing SDK. Each lifecycle callback then reports its state to a Unity object
 * through unityOnLifecycle. Billing results return through the BillingListener callbacks and reach
 * Unity via the static UnitySendMessage, which drops messages until zdice_hideSplashPage sets
 * directorInitSuccess.
 */
package com.lorritia.zdice;

import app.AppConfig;
import app.model.ArrayResult;
import app.crypto.EncryptedPrefs;
import app.util.IntentHelper;
import app.util.StatsAgent;
import app.util.SystemUtils;
import app.util.VibrateUtils;
import callback.IdCallback;
import launcher.LauncherHelper;
import cipher.StringCipher;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.appsflyer.billing.BillingConstants;
import com.appsflyer.billing.BillingListener;
import com.appsflyer.billing.BillingSdk;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends the ad library's Unity activity, so mUnityPlayer is inherited from the superclass; the
 * activity also registers itself as the billing listener in onCreate.
 */
public class UnityPlayerActivity extends com.mopub.UnityPlayerActivity implements BillingListener {
    private String TAG = StringCipher.decrypt(new byte[]{}, "");
    /**
     * Created in initNetWork; onDestroy unregisters it only when it is non-null.
     */
    public NetworkChangedReceiver networkChangedReceiver;

    private boolean isShowingBanner = false;
    /**
     * Static so that the static UnitySendMessage can read it. Only zdice_hideSplashPage writes it,
     * setting it to true, and nothing in this class sets it back to false.
     */
    public static boolean directorInitSuccess = false;

    @Override
    protected void onCreate(Bundle bundle) {
        // requestWindowFeature has to run before super.onCreate, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        // Launch stats are recorded before AppConfig.init and before the splash overlay is shown.
        calculateLauncherPage();
        LauncherHelper.recordPage(this, StringCipher.decrypt(new byte[]{}, ""));
        AppConfig.init(this);
        initLogin();
        initAccountCheck();
        receiverPushMessage(getIntent());
        initNetWork();

        // Restores a stored user id into App.UID with an empty default; zdice_sendUID later
        // overwrites both the field and a stored value.
        App.UID = SystemUtils.getByKey(this, StringCipher.decrypt(new byte[]{}, ""), "");
        initAd();
        SplashOverlay.getInstance().show(this, mUnityPlayer);
        // Hides the splash after 10000 ms, which is ten seconds, so the game view is revealed even
        // if the game never calls zdice_hideSplashPage.
        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashOverlay.getInstance().hide();
            }
        },10000);
        statisticsOsArch();
        initFBEvent();
        SystemUtils.putAndCommitKey(this, StringCipher.decrypt(new byte[]{}, ""), 0);

        // Billing is set up last, with this activity as the listener, so the onBilling callbacks
        // below can only start arriving after this point.
        BillingSdk.init(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // launched the activity.
        setIntent(intent);
        receiverPushMessage(intent);
    }

    /**
     * Builds a single label from an ABI tag and the device model and sends it as one stats event.
     * The default tag stays before Lollipop or when no 64-bit ABI is listed. Another tag replaces
     * it when at least one 64-bit ABI exists, and a fallback tag is used if reading the ABI list
     * throws.
     */
    private void statisticsOsArch() {
        String defaultOsArch = StringCipher.decrypt(new byte[]{}, "");
        String osArch = defaultOsArch;
        try {
            // SUPPORTED_64_BIT_ABIS only exists from API 21, so this guard keeps older devices on
            // the default tag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    osArch = StringCipher.decrypt(new byte[]{}, "");
                }
            }
        } catch (Exception e) {
            osArch = StringCipher.decrypt(new byte[]{}, "");
        }
        if (!TextUtils.isEmpty(Build.MODEL)) {
            // The model is appended with no separator, so tag X and model "Pixel 5" give "XPixel
            // 5"; a blank model leaves the tag alone.
            osArch = osArch + "" + Build.MODEL;
        }

        StatsAgent.onEvent(this, StringCipher.decrypt(new byte[]{}, ""), osArch);
    }
    private void receiverPushMessage(Intent intent) {
        // getStringExtra returns null when the extra is absent, and that case logs nothing;
        // otherwise the payload is only logged.
        String data = intent.getStringExtra(StringCipher.decrypt(new byte[]{}, ""));
        if(null != data){
            Log.d(TAG, StringCipher.decrypt(new byte[]{}, "") + data);
        }
    }

    private void initNetWork() {
        networkChangedReceiver = new NetworkChangedReceiver(this);
        // The callback forwards whatever referrer id AppConfig delivers, unchanged, to a Unity
        // object. It is registered after AppConfig.init in onCreate.
        AppConfig.setIdCallback(new IdCallback() {
            @Override
            public void onIdReceived(String referrer) {
                UnityPlayer.UnitySendMessage(StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, ""), referrer);
            }
        });
    }

    private void initAd() {
    }

    private void initFBEvent() {
    }

    @Override
    protected void onDestroy() {
        // The destroy state is sent to Unity before super.onDestroy, while the other lifecycle
        // hooks notify Unity after their superclass call.
        unityOnLifecycle(StringCipher.decrypt(new byte[]{}, ""));

        super.onDestroy();
        if (networkChangedReceiver != null) {
            unregisterReceiver(networkChangedReceiver);
        }

        // The billing SDK is torn down after the superclass and the receiver cleanup.
        BillingSdk.onDestroyed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unityOnLifecycle(StringCipher.decrypt(new byte[]{}, ""));
        // The analytics onPause here pairs with onResume below so that sessions are measured.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        unityOnLifecycle(StringCipher.decrypt(new byte[]{}, ""));
        MobclickAgent.onResume(this);
        calculateOnResume();
        // When ShareHelper reports ready, Unity receives that flag as text, and recycle is then
        // called so the next resume checks again from a reset state.
        if (ShareHelper.isReady()) {
            UnityPlayer.UnitySendMessage(StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, ""), String.valueOf(ShareHelper.isReady()));
            ShareHelper.recycle();
        }
        // Billing is resumed after the stats and the share check.
        BillingSdk.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        unityOnLifecycle(StringCipher.decrypt(new byte[]{}, ""));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unityOnLifecycle(StringCipher.decrypt(new byte[]{}, ""));
    }

    /**
     * Reads a stored flag that defaults to true. When the flag is true, one event is logged and
     * false is committed under a key; otherwise a different event is logged.
     */
    public void calculateLauncherPage() {
        if(SystemUtils.getByKey(this, StringCipher.decrypt(new byte[]{}, ""), Boolean.valueOf(true))) {
            StatsAgent.onEvent(this, StringCipher.decrypt(new byte[]{}, ""));
            SystemUtils.putAndCommitKey(this, StringCipher.decrypt(new byte[]{}, ""), false);
        } else {
            StatsAgent.onEvent(this, StringCipher.decrypt(new byte[]{}, ""));
        }
    }

    /**
     * Runs on every resume and makes the same flag check as calculateLauncherPage, but logs
     * nothing when the flag is false.
     */
    public void calculateOnResume() {
        if(SystemUtils.getByKey(this, StringCipher.decrypt(new byte[]{}, ""), Boolean.valueOf(true))) {
            StatsAgent.onEvent(this, StringCipher.decrypt(new byte[]{}, ""));
            SystemUtils.putAndCommitKey(this, StringCipher.decrypt(new byte[]{}, ""), false);
        }
    }

    public void unityOnLifecycle(String state) {
        // Every lifecycle hook goes through here, so Unity receives each state string on one fixed
        // object and method.
        UnityPlayer.UnitySendMessage(StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, ""), state);
    }

    private void initLogin() {
        Log.v(TAG, StringCipher.decrypt(new byte[]{}, ""));
    }

    private void initAccountCheck() {
        Log.v(TAG, StringCipher.decrypt(new byte[]{}, ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean zdice_isNetworkAvailable() {
        return IntentHelper.isNetworkAvailable(this);

    }

    public int zdice_ver_code() {
        // Returns AppUtils.getLogLevel() as it is; zdice_reportError mixes the same value into its
        // deduplication key.
        return AppUtils.getLogLevel();
    }

    public String zdice_pg() {
        String pg = StringCipher.decrypt(new byte[]{}, "");
        // Returns a deciphered base string, with a suffix appended only when BillingConstants
        // identifies this package as a billing test package.
        return BillingConstants.isBillingTestPackName(this) ? pg + StringCipher.decrypt(new byte[]{}, "") : pg;
    }

    public boolean zdice_debug() {
        return AppUtils.isDebugBuild();
    }

    public String zdice_lang() {
        return AppUtils.getLocale();
    }

    public String zdice_ver() {
        Log.e(TAG, AppUtils.getVersionName());
        return AppUtils.getVersionName();
    }

    public String zdice_dev_fac() {
        return AppUtils.getManufacturer();
    }

    public String zdice_channel() {
        return AppUtils.getChannel();
    }

    public int zdice_sdk_int() {
        return AppUtils.getSdkVersion();
    }

    public String zdice_dev_model() {
        return AppUtils.getModel();
    }

    public String zdice_network() {
        return AppUtils.getNetworkType();
    }

    public boolean zdice_isRoot() {
        return AppUtils.isRoot();
    }

    public boolean zdice_isProxy() {
        return AppUtils.isProxy();
    }

    public boolean zdice_isVPN() {
        return AppUtils.isVPN();
    }

    public String zdice_umid() {
        return AppUtils.getUtdid();
    }

    public String zdice_aid() {
        return AppUtils.getAndroidId();
    }

    public String zdice_hash() {
        return AppUtils.getSignatureHash();
    }

    public void zdice_hideBannerAdView() {
    }

    public void zdice_showBannerAdView() {
    }

    public void zdice_showInterstitialAd(String s) {
        Log.d(TAG, StringCipher.decrypt(new byte[]{}, "") + s);
    }

    public boolean zdice_isPreLoadIntersititialAd(String s) {
        Log.d(TAG, StringCipher.decrypt(new byte[]{}, "") + s);
        return false;
    }

    public void zdice_preLoadInterstitialAd(String s) {
    }

    public void zdice_setAdConfig(String s) {
    }

    public void zdice_setAdLimitConfig(String s) {
        Log.d(TAG, StringCipher.decrypt(new byte[]{}, "") + s);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void resetAdConfig() {
    }

    public void zdice_setIntstitlAdInterval(int interval) {
        Log.d(TAG, StringCipher.decrypt(new byte[]{}, "") + interval);
    }

    public boolean zdice_isPreLoadVideoAdSuccess(String s) {
        return false;
    }

    public void zdice_preLoadVideoAd(String s) {
    }

    public void zdice_showVideoAd(String s) {
    }

    public void zdice_onFBEvent(String s) {
    }

    public void zdice_onFBEvent(String s, double d) {
    }

    public void zdice_onFBEvent(String s, double d, String s1) {
    }

    public void zdice_onFBEvent(String s, String s1) {
    }

    public void zdice_openFyber() {
    }

    public void zdice_openIronsource() {
    }

    public void zdice_setPlayerLevel(int level) {

    }

    public void zdice_startLevel(String level) {
    }

    public void zdice_finishLevel(String level) {
    }

    public void zdice_failLevel(String level) {
    }

    public void zdice_directorInitSuccess() {
    }

    public void zdice_accountKitTokenCheck(String token) {
    }

    public int zdice_buildType() {
        // Maps the build kind to a code: 3 for debug, otherwise 1 for a test environment,
        // otherwise 2. A debug build that is also a test environment still returns 3, because the
        // debug check comes first.
        if(AppUtils.isDebugBuild()) {
            return 3;
        }
        if(AppUtils.isTestEnv()) {
            return 1;
        }
        return 2;
    }

    public String zdice_idfa() {
        return SystemUtils.getByKey(this, StringCipher.decrypt(new byte[]{}, ""), "");
    }

    public String zdice_getAppName() {
        String appName = "";
        try {
            PackageManager packageManager = getPackageManager();
            // Looks up the app label by resource id. When the label is a literal rather than a
            // resource, labelRes is 0 and getString throws; the catch then prints the error and an
            // empty name is returned.
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int labelRes = packInfo.applicationInfo.labelRes;
            appName = getResources().getString(labelRes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appName;
    }

    public boolean zdice_firebaseIsLogin() {
        return false;
    }

    public void zdice_firebaseSignOut() {
    }

    public void zdice_feedback(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. It passes the game's text along with App.INVITE_CODE,
                // which zdice_onProfileSignIn set earlier.
                AppUtils.shareContent(UnityPlayerActivity.this, StringCipher.decrypt(new byte[]{}, ""), R.string.feedback_subject, getString(R.string.feedback_text), App.INVITE_CODE, text);
            }
        });
        return;
    }

    public void zdice_googleLogin() {
    }

    public void zdice_facebookLogin() {
    }

    public void zdice_onProfileSignIn(String inviteCode) {
        // Keeps the invite code for later feedback shares and signs in to analytics with only its
        // hashCode; for example, "abc" is sent as "96354". A null code is stored first and then
        // throws at hashCode.
        App.INVITE_CODE = inviteCode;
        MobclickAgent.onProfileSignIn(String.valueOf(inviteCode.hashCode()));
    }

    public void zdice_onEvent(String event) {
        StatsAgent.onEvent(this, event);
    }

    public void zdice_onEventParam(String event, String param) {
        StatsAgent.onEvent(this, event, param);
    }

    public void zdice_onEvent(String event, Map<String, String> params) {
        StatsAgent.onEvent(this, event, params);
    }

    public void zdice_onEventValue(String event, int value) {
        StatsAgent.onEventValue(this, event, null, value);
    }

    public void zdice_reportError(String exception) {
        // Reports each distinct error only once per app version
        int logKey = (AppUtils.getLogLevel() + exception).hashCode();
        if (logKey != SystemUtils.getByKey(this, StringCipher.decrypt(new byte[]{}, ""), 0)) {
            MobclickAgent.reportError(this, exception);
            SystemUtils.putAndCommitKey(this, StringCipher.decrypt(new byte[]{}, ""), logKey);
        }
    }

    public void zdice_copy(String key, String value) {
        AppUtils.reportEvent(key, value);
    }

    public void zdice_share(String text) {
        AppUtils.handleCommandJson(text);
    }

    public void zdice_toast(String text) {
        AppUtils.showToast(text);
    }

    public String zdice_getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String zdice_getFirebaseToken() {
        return SystemUtils.getByKey(this, StringCipher.decrypt(new byte[]{}, ""), "");
    }

    public String zdice_getAdWords() {
        return SystemUtils.getByKey(this, StringCipher.decrypt(new byte[]{}, ""), "");
    }

    public void zdice_clearAdWords() {
        SystemUtils.putAndCommitKey(this, StringCipher.decrypt(new byte[]{}, ""), "");
    }

    public void zdice_hideSplashPage() {
        // Set before the UI work is posted, so billing messages passed through UnitySendMessage
        // get through at once, even while the splash is still visible.
        directorInitSuccess = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LauncherHelper.finishPage(UnityPlayerActivity.this, StringCipher.decrypt(new byte[]{}, ""));
                SplashOverlay.getInstance().hide();
            }
        });
    }

    public void zdice_sendUID(final String uid) {
        // Kept in a local so that the anonymous Runnable can pass the activity to SystemUtils.
        UnityPlayerActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updating App.UID, the stored id and the billing login together on the UI thread
                // keeps the value that onCreate restores in line with the last id the game sent.
                App.UID = uid;
                SystemUtils.putAndCommitKey(activity, StringCipher.decrypt(new byte[]{}, ""), uid);
                BillingSdk.onLoginSuccess(uid);
            }
        });
    }

    public void zdice_vibrate(final long durationMs, final int times) {
        // Each call starts its own background thread for the vibration, while zdice_virateCancel
        // posts its work to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VibrateUtils.vibrate(UnityPlayerActivity.this, durationMs, times);
            }
        }).start();
    }

    public void zdice_virateCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VibrateUtils.cancelVibration(UnityPlayerActivity.this);
            }
        });
    }

    /**
     * Only works on API 23 and above; older devices get an empty string. A non-empty pkg is joined
     * to key with a deciphered separator before EncryptedPrefs.encryptString. Any exception is
     * logged and reported with str and the error, and the empty result is returned.
     */
    public String zdice_encryptedString(String str, String key, String pkg) {
        String result = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!TextUtils.isEmpty(pkg)) {
                    key = key + StringCipher.decrypt(new byte[]{}, "") + pkg;
                }
                result = EncryptedPrefs.getInstance(App.instance).encryptString(key, null);
            } catch (Exception e) {
                Log.e(StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, "") + str);
                MobclickAgent.reportError(App.instance, StringCipher.decrypt(new byte[]{}, "") + str + StringCipher.decrypt(new byte[]{}, "") + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    public String zdice_decryptedString(String str, String key, String device) {
        // An empty key returns at once; below API 23 the result also stays empty.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String result = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                result = EncryptedPrefs.getInstance(App.instance).decryptString(key, null);
                // The decrypted value must carry the device suffix, which is stripped before returning
                if (!(TextUtils.isEmpty(device) || TextUtils.isEmpty(result))) {
                    String tag = StringCipher.decrypt(new byte[]{}, "") + device;
                    // When device and result are both non-empty and the result does not end with
                    // the tag, an empty string is returned. When either of them is empty, the
                    // check is skipped and the decrypted value is returned as it is.
                    if (!result.endsWith(tag)) {
                        return "";
                    }
                    // For a tag T and a result of "abc" followed by T, lastIndexOf gives 3 and
                    // substring returns "abc".
                    int index = result.lastIndexOf(tag);
                    result = result.substring(0, index);
                }
            } catch (Exception e) {
                Log.e(StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, "") + str);
                MobclickAgent.reportError(App.instance, StringCipher.decrypt(new byte[]{}, "") + str + StringCipher.decrypt(new byte[]{}, "") + e.toString());
                e.printStackTrace();
                // Any decryption failure is logged, reported, and turned into an empty string, so
                // callers cannot tell it apart from a rejected tag.
                return "";
            }
        }
        return result;
    }

    public String zdice_imsi() {
        return "";
    }

    public void zdice_openWebPage(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.openUrl(url);
            }
        });
    }

    public boolean zdice_checkAppInstalled(String pkgName) {
        return AppUtils.isAppInstalled(pkgName);
    }

    public String zdice_os_ver() {
        return AppUtils.getDefaultString();
    }

    public void zdice_openApp(final String pkgName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.openApp(pkgName);
            }
        });
    }

    public void zdice_updateApp(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.openTargetFromJson(json);
            }
        });
    }

    public void zdice_rateStar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Makes the same call as zdice_openAppInGooglePlay, passing this app's own package
                // name.
                AppUtils.openUrlOrIntent(getPackageName());
            }
        });
    }

    public void zdice_clickSubscribeBtn(final String btnId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void zdice_clickInAppBtn(final String productId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void zdice_queryPurchaseHistory() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // Messages are only forwarded to Unity once the director has been initialised
    public static void UnitySendMessage(String methodName, String param) {
        if (directorInitSuccess) {
            // The target Unity object is fixed here; callers only choose the method and the
            // payload.
            UnityPlayer.UnitySendMessage(StringCipher.decrypt(new byte[]{}, ""), methodName, param);
        }
    }

    public void zdice_openAppInGooglePlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.openUrlOrIntent(getPackageName());
            }
        });
    }

    public void zdice_openAppInGooglePlayByPg(final String pkgName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.openUrlOrIntent(pkgName);
            }
        });
    }

    public void zdice_openTayjor() {
    }

    public void zdice_queryBillingProductDetails(String json) {
        runOnUiThread(() -> {
            // Parses the game's JSON into ArrayResult on the UI thread and passes its items and
            // labels to the product query. Gson throws on malformed JSON and returns null for null
            // or empty input.
            ArrayResult arrayResult = App.getGson().fromJson(json, ArrayResult.class);
            BillingSdk.queryProductDetails(arrayResult.items, arrayResult.labels);
        });
    }

    public void zdice_queryBillingPurchaseHistory() {
        // The method reference runs the history query on the UI thread; no result is returned to
        // the caller.
        runOnUiThread(BillingSdk::queryPurchaseHistory);
    }

    public boolean zdice_isBillingInitSuccess() {
        return BillingSdk.isBillingInitSuccess();
    }

    public void zdice_launchBillingFlow(String productId) {
        runOnUiThread(() -> BillingSdk.launchBillingFlow(productId));
    }

    public String zdice_getBillingProductPrice(String productId){
        // The price getters call the SDK directly on the caller's thread instead of posting to the
        // UI thread.
        return BillingSdk.getProductPrice(productId);
    }

    String zdice_getBillingProductOriginalPrice(String productId) {
        return BillingSdk.getProductOriginalPrice(productId);
    }

    @Override
    public void onBillingQueryItemDetailsFinished() {
    }

    @Override
    public void onBillingSubscribePurchased(String data) {
        // The subscription data is forwarded unchanged and, like every billing reply, is dropped
        // while directorInitSuccess is false.
        UnitySendMessage(StringCipher.decrypt(new byte[]{}, ""), data);
    }

    @Override
    public void onBillingIapPurchased(String productId, String orderId) {
        // Builds a JSON object with the product id, the order id and this package name. If
        // building it throws, the exception is printed and nothing is sent to Unity.
        JSONObject obj = new JSONObject();
        try {

            obj.put(StringCipher.decrypt(new byte[]{}, ""), productId);
            obj.put(StringCipher.decrypt(new byte[]{}, ""), orderId);
            obj.put(StringCipher.decrypt(new byte[]{}, ""), this.getPackageName());
            UnitySendMessage(StringCipher.decrypt(new byte[]{}, ""), obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBillingPurchasesResult(int code) {
        // The result code reaches Unity as decimal text, so 0 becomes "0".
        UnitySendMessage(StringCipher.decrypt(new byte[]{}, ""), "" + code);
    }
}
