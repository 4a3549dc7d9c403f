package com.base.device;

import android.content.Context;
import android.provider.Settings;

import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Device identity: the SDK's own uid, the android id and the advertising id.
 */
public class FingerInfo {

    private static FingerInfo finger;

    private String idfa = "";

    public FingerInfo(Context context) {
    }

    public static synchronized FingerInfo getFinger(Context context) {
        if (finger == null) {
            finger = new FingerInfo(context);
        }
        return finger;
    }

    /**
     * Made once per install and kept in the preferences.
     */
    public String getUid(Context context) {
        synchronized (FingerInfo.class) {
            String uid = PreferencesUtil.getString(context, "puid");
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                PreferencesUtil.putString(context, "puid", uid);
            }
            return uid;
        }
    }

    public String getAndroid_id(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getIdfa() {
        return idfa;
    }

    /**
     * Reads the advertising id off the main thread ("" when it fails), then always calls the
     * listener on the main thread.
     */
    public void complete(final Context context, final CompleteListener listener) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                String id = "";
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    id = "";
                }
                idfa = id == null ? "" : id;
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(FingerInfo.this);
                    }
                });
            }
        });
    }

    public interface CompleteListener {
        void onFinish(FingerInfo fingerInfo);
    }
}
