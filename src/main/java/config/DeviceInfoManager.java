/*
 * Stateless singleton that builds a fresh JSON object of the device identifier, hardware, OS
 * version and locale on each call.
 */
package config;

import android.content.Context;
import android.os.Build;

import com.base.device.FingerInfo;
import com.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Facts about the device sent with SDK requests.
 */
public class DeviceInfoManager {

    private static final DeviceInfoManager instance = new DeviceInfoManager();

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    public JSONObject getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        // Read once before the puts, so language and country come from the same default locale.
        Locale locale = Locale.getDefault();
        try {
            info.put("android_id", FingerInfo.getFinger(context).getAndroid_id(context));
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("os_version", Build.VERSION.RELEASE);
            // Stored as a number, while every other value here is a string.
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("language", locale.getLanguage());
            info.put("country", locale.getCountry());
        } catch (JSONException e) {
            LogUtil.e("getDeviceInfo error:" + e.getMessage());
        }
        return info;
    }
}
