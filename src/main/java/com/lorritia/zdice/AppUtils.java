/*
 * Static helpers that read device and app details and open other apps, share screens, URLs or
 * toasts, almost all of them through the activity stored in AppConfig.activity, which must be set
 * before they are called. Methods that start activities or show UI from arbitrary threads post
 * their work with runOnUiThread, while getters such as the ID, signature and locale lookups run on
 * the calling thread. Many strings are decoded from StringCipher at each call. Several methods are
 * empty bodies or return fixed values, so callers get no effect or a constant from them.
 */
package com.lorritia.zdice;

import app.util.SystemUtils;

import app.model.DownloadInfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ut.device.UTDevice;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import app.AppConfig;
import app.model.StringPair;
import app.util.AdvertisingIdHelper;
import app.util.IntentHelper;
import app.util.Logger;
import app.util.RootChecker;
import cipher.StringCipher;

public class AppUtils {
    /**
     * Decoded once in the static block below and used as the log tag by logVerbose and logDebug.
     */
    private static String TAG = "";
    static {
        TAG = StringCipher.decrypt(new byte[]{},"");
    }

    public static void logVerbose(String msg){
        Logger.v(TAG,msg);
    }

    public static void logDebug(String msg){
        Logger.d(TAG,msg);
    }

    /**
     * The body is empty, so the message is dropped.
     */
    public static void ignoreMessage(String msg){
    }

    /**
     * Posting to the UI thread lets this be called from any thread, since a Toast must be created
     * on a thread with a Looper.
     */
    public static void showToast(String msg) {
        AppConfig.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppConfig.activity,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses the JSON on the calling thread, then decides on the UI thread: savePath is used as a
     * package name and url as a fallback. Example: savePath naming an app that is not installed
     * and url empty makes getLaunchIntentForPackage return null, so the IntentHelper invite intent
     * for that package is started instead. If the JSON yields null, the NullPointerException
     * thrown in run is swallowed by the catch, as is any failure to start an activity.
     */
    public static void openTargetFromJson(String json){
        final DownloadInfo info=AppConfig.gson.fromJson(json,DownloadInfo.class);
        AppConfig.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // TextUtils.equals is null-safe, so a missing savePath simply fails this match
                    // and takes the other branch.
                    if (TextUtils.equals(info.getSavePath(),AppConfig.activity.getPackageName())) {
                        if (TextUtils.isEmpty(info.getUrl())){
                            Intent intent= IntentHelper.buildInviteIntent(AppConfig.activity,info.getSavePath(),false);
                            if (intent!=null){
                                AppConfig.activity.startActivity(intent);
                            }
                        }else{
                            // Opens the url with an action decoded at this point rather than using
                            // the own-package path.
                            Intent intent = new Intent(StringCipher.decrypt(new byte[]{},""), Uri.parse(info.getUrl()));
                            AppConfig.activity.startActivity(intent);
                        }
                    } else {
                        // Returns null when the package is not installed or has no launcher
                        // activity, which sends control to the url or invite fallback.
                        final Intent launchIntent=AppConfig.activity.getPackageManager().getLaunchIntentForPackage(info.getSavePath());
                        if (launchIntent==null) {
                            if (TextUtils.isEmpty(info.getUrl())){
                                Intent intent= IntentHelper.buildInviteIntent(AppConfig.activity,info.getSavePath(),false);
                                if (intent!=null){
                                    AppConfig.activity.startActivity(intent);
                                }
                            }else{
                                Intent intent = new Intent(StringCipher.decrypt(new byte[]{},""), Uri.parse(info.getUrl()));
                                AppConfig.activity.startActivity(intent);
                            }
                        }else {
                            AppConfig.activity.startActivity(launchIntent);
                        }
                    }
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Fixed to true, so isSuspicious always returns false and isNormalEnv always returns false.
     */
    public static boolean isDebugBuild(){
        return true;
    }

    public static boolean isReleaseBuild(){
        return false;
    }

    public static boolean isRoot() {
        return RootChecker.isRooted();
    }

    public static boolean isVPN() {
        return SystemUtils.isVPN();
    }

    public static boolean isProxy() {
        return SystemUtils.isProxy();
    }

    public static String getAndroidId() {
        try {
            // The settings key is decoded at call time; an empty or null ID and any exception both
            // yield a decoded fallback string.
            String android_id = Settings.Secure.getString(AppConfig.activity.getContentResolver(), StringCipher.decrypt(new byte[]{},""));
            return TextUtils.isEmpty(android_id) ? StringCipher.decrypt(new byte[]{},"") : android_id;
        } catch (Exception e) {
            return StringCipher.decrypt(new byte[]{},"");
        }
    }

    /**
     * Any exception from the advertising ID lookup is printed and turned into an empty string.
     */
    public static String getDeviceId(){
        try {
            return AdvertisingIdHelper.getAdvertisingId(AppConfig.activity);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public static String getUtdid(){
        return UTDevice.getUtdid(AppConfig.activity);
    }

    /**
     * Returns the Base64 form of a digest of the app's first signing certificate: the package info
     * is read with GET_SIGNATURES, signatures[0] is parsed by a CertificateFactory of a decoded
     * type, and its encoded form is hashed with a decoded algorithm name. Returns an empty string
     * when no activity is set and null when the digest algorithm is unavailable or the certificate
     * cannot be encoded.
     */
    public static String getSignatureHash(){
        Context context= AppConfig.activity;
        if (context==null){
            return "";
        }
        // 获取PackageManager对象
        PackageManager pm = context.getPackageManager();

        // 获取当前应用的包名
        String packageName = context.getPackageName();

        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 获取签名信息
        byte[] signature = pi.signatures[0].toByteArray();

        // 将签名信息转换为X.509证书格式
        ByteArrayInputStream inputStream = new ByteArrayInputStream(signature);
        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance(StringCipher.decrypt(new byte[]{},""));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate cert = null;
        try {
            cert = (X509Certificate) certFactory.generateCertificate(inputStream);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        // 获取签名信息的散列值，并转换为Base64编码的字符串形式
        try {
            MessageDigest md = null;
            md = MessageDigest.getInstance(StringCipher.decrypt(new byte[]{},""));
            // Hashes the certificate's encoded bytes rather than the raw signature bytes read
            // above.
            byte[] digest = md.digest(cert.getEncoded());
            // NO_WRAP keeps the result on one line with no trailing newline.
            return Base64.encodeToString(digest,Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getChannel(){
        return StringCipher.decrypt(new byte[]{},"");
    }

    public static String getDefaultString(){
        return "";
    }

    public static int getSdkVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static String getVersionName(){
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Uses Configuration.locale, whose toString joins language and country with an underscore, for
     * example en_US.
     */
    public static String getLocale(){
        Locale locale = AppConfig.activity.getResources().getConfiguration().locale;
        return locale.toString();
    }

    /**
     * The raw build value is passed through SystemUtils.removeNotAnsii before it is returned.
     */
    public static String getManufacturer(){
        return SystemUtils.removeNotAnsii(Build.MANUFACTURER);
    }

    public static String getModel(){
        return SystemUtils.removeNotAnsii(Build.MODEL);
    }

    public static String getNetworkType(){
        return SystemUtils.getNetString(AppConfig.activity);
    }

    /**
     * Because isDebugBuild always returns true, the else branch is never reached and the result is
     * always false.
     */
    public static boolean isSuspicious(){
        if (isDebugBuild()){
            return false;
        }else{
            if (isTestEnv()){
                return true;
            }else{
                return false;
            }
        }
    }

    public static boolean isTestEnv(){
        // Compares two decoded constants, so the result is fixed by those values and does not
        // depend on the device.
        return TextUtils.equals(StringCipher.decrypt(new byte[]{},""), StringCipher.decrypt(new byte[]{},""));
    }

    public static boolean isNormalEnv(){
        return !isDebugBuild()&&!isTestEnv();
    }


    public static void logStat(String eventName, int pid) {
    }

    public static void onEvent(String text) {

    }

    /**
     * Uses a fresh Gson rather than AppConfig.gson. The JSON must yield a non-null pair, because
     * run dereferences it with no guard or catch. If sharing the title fails, the description is
     * copied to the clipboard with a decoded message and then shared with a null first argument.
     */
    public static void handleCommandJson(String json) {
        Gson gson = new Gson();
        final StringPair pair = gson.fromJson(json, StringPair.class);
        AppConfig.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ShareHelper.shareText(AppConfig.activity, StringCipher.decrypt(new byte[]{},""), pair.title)) {
                    ShareHelper.copyToClipboard(AppConfig.activity, pair.description, StringCipher.decrypt(new byte[]{},""));

                    ShareHelper.shareText(AppConfig.activity,null, pair.description);
                }
            }
        });


    }

    /**
     * Prefers the IntentHelper invite intent; when that is null it builds an intent from a decoded
     * action and a decoded URI prefix followed by the package name. Exceptions from either start
     * are swallowed.
     */
    public static void openUrlOrIntent(String packageName) {
        try {
            Intent intent = IntentHelper.buildInviteIntent(AppConfig.activity, packageName, false);
            if (intent!=null){
                AppConfig.activity.startActivity(intent);
            }else {
                final Intent intent2 = new Intent(StringCipher.decrypt(new byte[]{},""), Uri.parse(StringCipher.decrypt(new byte[]{},"") + packageName));
                AppConfig.activity.startActivity(intent2);
            }
        } catch (Exception e) {
        }
    }

    public static void exit() {
    }

    public static void openApp(final String name) {
        AppConfig.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemUtils.openApp(AppConfig.activity,name);
            }
        });
    }

    public static Boolean isAppInstalled(String name) {
        return SystemUtils.checkAppInstalled(AppConfig.activity,name);
    }

    /**
     * Returns an empty string, as the next stubs below do nothing or return fixed false values.
     */
    public static String getUserId(){
        return "";
    }

    public static void pauseSession() {
    }

    public static void resumeSession() {
    }

    public static void startTracking() {
    }

    public static void stopTracking() {
    }

    public static boolean isEnabled(){
        return false;
    }

    public static boolean isOptedOut(){
        return false;
    }

    public static boolean isPaused(){
        return false;
    }

    public static void resetState(){
    }

    public static void clearData(){
    }

    public static void flushData(){
    }

    public static void putString(String name,String value){
    }

    public static void setConfig(String key,String value){
    }

    /**
     * Ignores both arguments and always returns an empty string, never the supplied default.
     */
    public static String getString(String key,String defaultValue){
        return "";
    }

    public static String getEmptyValue() {
        return "";
    }


    /**
     * Returns the build's version code, not a separate logging setting.
     */
    public static int getLogLevel() {
        return BuildConfig.VERSION_CODE;
    }


    /**
     * Builds a report body from the prompt, a blank line, an optional error code, then the invite
     * code, device maker and model, OS release, package name, version name and locale, each after
     * a decoded label. The subject is the app name and version, and every part is Uri.encode'd so
     * characters like & or ? in the body cannot break the data URI. The version name stays empty
     * if the package lookup fails.
     */
    public static void shareContent(Context context,String recipient,int subjectRes,String prompt,String inviteCode,String errorCode) {
        String versionName="";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String appName=context.getString(R.string.app_name);
        String body=prompt+"\n\n";
        if (!TextUtils.isEmpty(errorCode)) {
            body+=StringCipher.decrypt(new byte[]{},"")+errorCode;
        }
        body+=StringCipher.decrypt(new byte[]{},"")+inviteCode;
        body+=StringCipher.decrypt(new byte[]{},"")+android.os.Build.MANUFACTURER+" "+ android.os.Build.MODEL;
        body+=StringCipher.decrypt(new byte[]{},"")+ android.os.Build.VERSION.RELEASE;
        body+=StringCipher.decrypt(new byte[]{},"")+context.getPackageName();
        body+=StringCipher.decrypt(new byte[]{},"")+versionName;
        body+=StringCipher.decrypt(new byte[]{},"")+context.getResources().getConfiguration().locale.toString();
        body=body+"\n\n";
        final Intent intent = new Intent(StringCipher.decrypt(new byte[]{},""));
        intent.setData(Uri.parse(StringCipher.decrypt(new byte[]{},"") + Uri.encode(recipient) + StringCipher.decrypt(new byte[]{},"") + Uri.encode(appName+" "+versionName) + StringCipher.decrypt(new byte[]{},"") + Uri.encode(body)));
        // Checking resolveActivity first avoids an ActivityNotFoundException; with no handler, a
        // decoded toast message is shown instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, StringCipher.decrypt(new byte[]{},"")));
        } else {
            Toast.makeText(context, StringCipher.decrypt(new byte[]{},""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only copies the text to the clipboard, passing toastMessage through to ShareHelper.
     */
    public static void reportEvent(String text, String toastMessage) {
        ShareHelper.copyToClipboard(AppConfig.activity, text, toastMessage);
    }

    /**
     * Unlike openUrlOrIntent there is no catch and no UI-thread post, so a bad URL or missing
     * handler throws to the caller.
     */
    public static void openUrl(String url) {
        final Intent intent = new Intent(StringCipher.decrypt(new byte[]{},""), Uri.parse(url));
        AppConfig.activity.startActivity(intent);
    }
}
