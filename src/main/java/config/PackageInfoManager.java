/*
 * Singleton that holds the game content version and builds a JSON description of the installed app
 * package that includes it; ConfigManager.buildBaseInfo merges this object into the base request
 * info.
 */
package config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The app package and the game content version given at SDK init.
 */
public class PackageInfoManager {

    private static final PackageInfoManager instance = new PackageInfoManager();

    /**
     * Stays "0" until setVersion receives a map holding the version key.
     */
    private String version = "0";

    public static PackageInfoManager getInstance() {
        return instance;
    }

    /**
     * A null map, or one without the version, keeps the version already set.
     */
    public void setVersion(Map<String, Object> content) {
        // Any non-null value is stored through String.valueOf, so an Integer 12 becomes "12".
        if (content != null && content.get(BranelinSDKConfiguration.KEY_GAME_CONTENT_VERSION) != null) {
            version = String.valueOf(content.get(BranelinSDKConfiguration.KEY_GAME_CONTENT_VERSION));
        }
    }

    public String getVersion() {
        return version;
    }

    public JSONObject getPackageInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("package_name", context.getPackageName());
            // This inner catch keeps package_name and content_version in the result when the
            // package lookup fails; only the two version fields are missing then.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("version_name", packageInfo.versionName);
                // Uses the int versionCode field; newer Android versions also offer a long version
                // code, which is not read here.
                info.put("version_code", packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e("getPackageInfo error:" + e.getMessage());
            }
            info.put("content_version", version);
        } catch (JSONException e) {
            LogUtil.e("getPackageInfo error:" + e.getMessage());
        }
        return info;
    }
}
