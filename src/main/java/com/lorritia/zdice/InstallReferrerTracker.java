/*
 * Fetches the Play install referrer through InstallReferrerClient, reports chosen query parameters
 * as a stats event, saves the referrer to preferences and hands it once to AppConfig.idCallback.
 * One lazily created instance is used; init opens a connection, the setup callback reads the
 * referrer and ends the connection, and the disconnect callback reconnects. The static
 * referrerHandled flag and retryCount are shared by all attempts: up to 100 immediate reconnects
 * happen while no referrer has been saved, then reconnects are scheduled every three minutes until
 * the counter reaches 120.
 */
package com.lorritia.zdice;

import app.util.StatsAgent;
import app.util.SystemUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.AppConfig;
import cipher.StringCipher;

public class InstallReferrerTracker {
    public static String TAG = "";
    private InstallReferrerClient referrerClient;

    /**
     * Set only after a non-empty referrer is saved; once true, disconnects no longer trigger
     * immediate reconnects.
     */
    private static boolean referrerHandled=false;

    /**
     * Counts disconnect callbacks across both the immediate and the delayed retry phases.
     */
    private static int retryCount = 0;

    /**
     * Kept so the same task can be reused and later cancelled with removeCallbacks.
     */
    private Runnable runnable=null;

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * that thread must have one.
     */
    private static final Handler handler=new Handler();

    /**
     * The holder class is initialized only on first access, giving lazy creation that the class
     * loader makes thread-safe.
     */
    public static InstallReferrerTracker getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private InstallReferrerTracker(){

    }

    private static class SingletonHolder {
        private static final InstallReferrerTracker INSTANCE = new InstallReferrerTracker();
    }

    static {
        TAG = StringCipher.decrypt(new byte[]{},"");
    }

    /**
     * A restricted context returns without connecting. The application context is used so the
     * client does not keep an activity alive.
     */
    public void init(final Context context) {
        if (context.isRestricted()) {
            return;
        }

        referrerClient = InstallReferrerClient.newBuilder(context.getApplicationContext()).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        Log.v(StringCipher.decrypt(new byte[]{},""), StringCipher.decrypt(new byte[]{},""));
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            // A referrer is only read when at least one timestamp is positive;
                            // otherwise nothing is saved and referrerHandled stays false.
                            if ((response.getInstallBeginTimestampSeconds()>0)||(response.getReferrerClickTimestampSeconds()>0)) {
                                String url=response.getInstallReferrer();

                                Log.v(StringCipher.decrypt(new byte[]{},""), StringCipher.decrypt(new byte[]{},"") + url);

                                if (!TextUtils.isEmpty(url)){
                                    saveReferrer(context.getApplicationContext(),url);

                                    referrerHandled = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.v(StringCipher.decrypt(new byte[]{},""), StringCipher.decrypt(new byte[]{},""));
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.v(StringCipher.decrypt(new byte[]{},""), StringCipher.decrypt(new byte[]{},""));
                        break;
                }

                // The connection is ended after every response code, so each init makes a single
                // read.
                if (referrerClient!=null){
                    referrerClient.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.v(StringCipher.decrypt(new byte[]{},""), StringCipher.decrypt(new byte[]{},""));
                if (referrerClient!=null){
                    referrerClient.endConnection();
                }

                // Example: with nothing handled, disconnects 1 to 100 reconnect at once; the next
                // raises the count to 101 and schedules a delayed retry. At an entry count of 119
                // the count becomes 120 and any pending task is cancelled. If a referrer was
                // already handled, the delayed branch is taken at once.
                if (!referrerHandled&&retryCount<100) {
                    retryCount++;
                    init(context.getApplicationContext());
                }else{
                    retryCount++;
                    if (retryCount>=120) {
                        if (runnable != null) {
                            handler.removeCallbacks(runnable);
                            runnable=null;
                        }
                    }else{
                        if (runnable == null) {
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    init(context.getApplicationContext());
                                }
                            };
                        }
                        // 3 * 60000 ms is a three-minute delay.
                        handler.postDelayed(runnable,3*60000);
                    }
                }
            }
        });
    }

    /**
     * The full referrer is reported before it is cut to its first 1024 characters for storage. The
     * callback is cleared after use, so later saves do not invoke it again.
     */
    private void saveReferrer(final Context context, String referrer) {
        reportReferrer(context,referrer);

        if (referrer.length()>1024){
            referrer=referrer.substring(0,1024);
        }
        SystemUtils.putAndCommitKey(context, StringCipher.decrypt(new byte[]{},""),referrer);

        if (AppConfig.idCallback!=null){
            AppConfig.idCallback.onIdReceived(referrer);
            AppConfig.idCallback=null;
        }
    }

    private void reportReferrer(Context context, String referrer){
        // A decoded prefix is added so the raw referrer string can be parsed as a URI and its
        // parameters read with getQueryParameter.
        Uri uri = Uri.parse(StringCipher.decrypt(new byte[]{},"")+referrer);

        List<String> queryParamKeys = Arrays.asList(
                StringCipher.decrypt(new byte[]{},""),
                StringCipher.decrypt(new byte[]{},""),
                StringCipher.decrypt(new byte[]{},""),
                StringCipher.decrypt(new byte[]{},""),
                StringCipher.decrypt(new byte[]{},""));

        // LinkedHashMap keeps the parameters in the order of the key list for both the log and the
        // event.
        Map<String, String> params = new LinkedHashMap<>();
        for (String param : queryParamKeys) {
            putQueryParam(uri, param, params);
        }

        for (Map.Entry<String, String> entry :
                params.entrySet()) {
            Log.v(TAG, StringCipher.decrypt(new byte[]{},"") + entry.getKey() + StringCipher.decrypt(new byte[]{},"") + entry.getValue());
        }

        StatsAgent.onEvent(context, StringCipher.decrypt(new byte[]{},"") ,params);
    }

    private void putQueryParam(Uri uri, String key, Map<String, String> params) {
        // Absent or empty values are skipped, so the event map holds only parameters that carry a
        // value.
        String value = uri.getQueryParameter(key);
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
