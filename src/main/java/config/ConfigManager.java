/*
 * Lazily parses the asset JSON into a static cache and answers string and boolean lookups keyed by
 * enum constant name. It also builds JSON objects that merge config values, SDK constants and
 * package data. The first call that supplies a non-null context loads the file; earlier calls, and
 * null-context calls before a load, see no config. A failed read is not cached, so the next call
 * that has a context tries again.
 */
package config;

import android.content.Context;

import com.base.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * The SDK settings of the game, read once from the asset branelin_config.json.
 */
public class ConfigManager {

    /**
     * Lookups use name(), so the JSON key must spell the constant exactly, for example
     * "KEY_GAMEID".
     */
    public enum ConfigKey {
        KEY_DISTRIBUTOR,
        KEY_GAMEID,
        KEY_TOUTIAO_MOBILE_APPID,
        KEY_TOUTIAO_CHANNEL,
        KEY_TOUTIAO_APPNAME,
        KEY_FACEBOOK_APPID,
        KEY_OPPO_APPAPPSECRET,
        KEY_VIVO_APPID,
        KEY_GOOGLE_PLAY_GAMES_CLIENT_ID,
        KEY_WECHAT_APPID,
        KEY_DISABLE_PURCHASE,
        KEY_DISABLE_LOGIN,
        KEY_LOG_SDK_EVENT
    }

    static final String CONFIG_FILE = "branelin_config.json";
    /**
     * Reported as sdk_version by getSdkInfo.
     */
    static final String SDK_VERSION = "2.8.2";

    /**
     * Null until a read succeeds; it is only assigned inside the synchronized load.
     */
    private static JSONObject config;

    /**
     * Loads the file on the first call with a context; later calls, null context included, use
     * what was read.
     */
    private static synchronized JSONObject load(Context context) {
        if (config == null && context != null) {
            config = readConfigFile(context);
        }
        return config;
    }

    /**
     * Collects the whole asset in 4096-byte chunks and decodes it as UTF-8 only at the end, so a
     * multibyte character split across chunks still decodes correctly.
     */
    private static JSONObject readConfigFile(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                // Closing in finally releases the asset stream even when parsing throws.
                in.close();
            }
        } catch (IOException | JSONException e) {
            LogUtil.e("ConfigManager read error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the file afresh on every call and never fills the cache, so it only tests whether the
     * asset can be read and parsed.
     */
    public static boolean checkConfigFile(Context context) {
        return readConfigFile(context) != null;
    }

    /**
     * The value as written in the file, or null when the key is absent.
     */
    public static String get(ConfigKey key, Context context) {
        JSONObject values = load(context);
        if (values == null || !values.has(key.name())) {
            return null;
        }
        // optString returns the value's text form, so a JSON true or 5 comes back as "true" or
        // "5".
        return values.optString(key.name());
    }

    public static String get(ConfigKey key, String def, Context context) {
        String value = get(key, context);
        return value == null ? def : value;
    }

    public static boolean get(ConfigKey key, boolean def, Context context) {
        String value = get(key, context);
        // parseBoolean is true only for "true" in any letter case; a present value such as "1" or
        // "yes" gives false, not def.
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public static String getApiBaseUrl() {
        // Passing null never triggers a load, so this returns null until some context-taking call
        // has loaded the file; the key is read directly, not through ConfigKey.
        JSONObject values = load(null);
        return values == null ? null : values.optString("API_BASE_URL", null);
    }

    public static JSONObject getSdkInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("sdk_version", SDK_VERSION);
            info.put("platform", "android");
        } catch (JSONException e) {
            LogUtil.e("getSdkInfo error:" + e.getMessage());
        }
        return info;
    }

    public static String getPubInfo(Context context) {
        return pubInfo(context).toString();
    }

    private static JSONObject pubInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            // A missing key gives null, and JSONObject.put with a null value removes the mapping,
            // so the key is simply left out of the output.
            info.put("game_id", get(ConfigKey.KEY_GAMEID, context));
            info.put("distributor", get(ConfigKey.KEY_DISTRIBUTOR, context));
        } catch (JSONException e) {
            LogUtil.e("getPubInfo error:" + e.getMessage());
        }
        return info;
    }

    /**
     * SDK, publisher and package keys in one new object.
     */
    public static JSONObject buildBaseInfo(Context context) {
        JSONObject info = getSdkInfo();
        // Order matters: on a name clash, package keys overwrite publisher keys, which overwrite
        // SDK keys.
        JSONObject[] parts = {pubInfo(context), PackageInfoManager.getInstance().getPackageInfo(context)};
        try {
            for (JSONObject part : parts) {
                Iterator<String> keys = part.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    info.put(key, part.get(key));
                }
            }
        } catch (JSONException e) {
            LogUtil.e("buildBaseInfo error:" + e.getMessage());
        }
        return info;
    }
}
