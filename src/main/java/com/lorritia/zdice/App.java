/*
 * Application class that sets up the third-party SDKs when the process starts. onCreate stores the
 * instance, starts BranelinSDKCore, logging and Events, installs a crash filter and routes
 * EventRegistry events to MobclickAgent. It then calls initMain, which reads the advertising ID on
 * a worker thread, configures UMConfigure with the locale as its channel and starts the
 * install-referrer tracker. Shared Gson and OkHttpClient singletons are exposed through static
 * getters.
 */
package com.lorritia.zdice;

import com.branelin.core.BranelinSDKCore;
import core.EventRegistry;
import cipher.StringCipher;

import app.util.SystemUtils;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.LogTools;
import com.appsflyer.events.Events;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import tracking.EventListener;

import java.util.Map;

import okhttp3.OkHttpClient;

public class App extends MultiDexApplication {

    /**
     * Built once when the class loads and shared by every caller of getGson; Gson instances are
     * thread-safe.
     */
    private static Gson gson = new Gson();
    private static OkHttpClient okHttpClient = new OkHttpClient();
    public static String UID = "";
    public static String INVITE_CODE = "";
    public static App instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any SDK init, so code reached from the calls below can already use
        // App.instance.
        instance = this;
        BranelinSDKCore.getInstance().appInit(this);
        LogTools.setIsDebug(BuildConfig.DEBUG);
        Events.init(this);
        // Installed before the remaining setup, so crashes raised during it also pass through the
        // filter.
        fixGMSException();
        // Each overload forwards its arguments unchanged to the matching MobclickAgent call.
        EventRegistry.register(new EventListener() {
            @Override
            public void onEvent(Context context, String event) {
                MobclickAgent.onEvent(context, event);
            }

            @Override
            public void onEvent(Context context, String event, String label) {
                MobclickAgent.onEvent(context, event, label);
            }

            @Override
            public void onEvent(Context context, String event, Map<String, String> map) {
                MobclickAgent.onEvent(context, event, map);
            }

            @Override
            public void onEventValue(Context context, String event, Map<String, String> map, int value) {
                MobclickAgent.onEventValue(context, event, map, value);
            }
        });
        initMain();
    }

    private void initMain() {
        SystemUtils.closeAndroidPDialog();
        fetchIDFA();
        initUM();
        InstallReferrerTracker.getInstance().init(this);
    }

    private void initUM() {
        String channel = null;
        // A locale such as en_US becomes the channel string; if any step in the chain is null,
        // channel stays null.
        if (getResources() != null && getResources().getConfiguration() != null && getResources().getConfiguration().locale != null) {
            channel = getResources().getConfiguration().locale.toString();
        }
        if (channel == null) {
            channel = null;
        }
        // The app key comes from StringCipher.decrypt, and the trailing null is the push secret
        // argument.
        UMConfigure.init(this, StringCipher.decrypt(new byte[]{}, ""), channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    private void fixGMSException() {
        // Any exception while installing the handler is ignored, so startup continues.
        try {
            handleGMSException();
        } catch (Exception e) {
        }
    }

    // Swallows matching crashes on background threads, forwards everything else to the previous handler
    private void handleGMSException() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                if (!isGMSException(thread, ex)) {
                    // Matching exceptions are dropped without reaching the previous handler, so
                    // only the failing thread ends.
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    private boolean isGMSException(Thread thread, Throwable ex) {
        // Thread id 1 is the main thread, so its crashes are never filtered.
        if (ex == null || thread.getId() == 1) {
            return false;
        }
        StackTraceElement[] stackTrace = ex.getStackTrace();
        // Both checks must pass: the top stack frame's text and the message must each contain
        // their decrypted marker, and a null message never matches.
        if (stackTrace != null && stackTrace.length > 0 && stackTrace[0].toString().contains(StringCipher.decrypt(new byte[]{}, "")) && ex.getMessage() != null && ex.getMessage().contains(StringCipher.decrypt(new byte[]{}, ""))) {
            return true;
        }
        return false;
    }

    private void fetchIDFA() {
        // getAdvertisingIdInfo blocks and must not run on the main thread, hence the separate
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.this);
                    String id = adInfo.getId();
                    adInfo.isLimitAdTrackingEnabled();
                    // Stores the ID under a decrypted preference key; if lookup fails, for example
                    // without Play services, nothing is stored and the error is ignored.
                    SystemUtils.putAndCommitKey(App.this, StringCipher.decrypt(new byte[]{}, ""), id);
                } catch (Exception e) {
                }
            }

        }.start();
    }

    public static Gson getGson() {
        return gson;
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

}
