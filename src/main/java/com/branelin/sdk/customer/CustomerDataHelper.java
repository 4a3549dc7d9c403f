package com.branelin.sdk.customer;

import android.content.Context;

import session.AccountStore;
import session.LoginResult;
import config.ConfigManager;

import com.base.id.Puid;
import com.base.util.JsonUtil;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据帮助类
 */
class CustomerDataHelper {

    /**
     * 传递给客服系统的SDK相关信息
     *
     * @return
     */
    static JSONObject buildSdkInfo(Context context, boolean showTransitPage, String transitPageType) {
        JSONObject sdkInfoJson = ConfigManager.buildBaseInfo(context);
        try {
            sdkInfoJson.put("puid", Puid.getPuid(context));
            LoginResult result = AccountStore.get(context).getCurrentAccount();
            if (result != null) {
                sdkInfoJson.put("account_id", result.getAccountId());
                sdkInfoJson.put("access_token", result.getSessionToken());
            }

            String playerInfoStr = PreferencesUtil.getString(context, "player_info_key");
            if (!StringUtil.isBlank(playerInfoStr)) {
                JSONArray array = new JSONArray(playerInfoStr);
                if (array.length() >= 1) {
                    String latest = array.get(array.length() - 1).toString();
                    Map<String, String> playerInfo = JsonUtil.parseKeyAndValueToMap(latest);
                    sdkInfoJson.put("character_name", playerInfo.get("characterName"));
                    sdkInfoJson.put("character_id", playerInfo.get("characterID"));
                    sdkInfoJson.put("character_level", playerInfo.get("characterLevel"));
                    sdkInfoJson.put("server_name", playerInfo.get("serverName"));
                    sdkInfoJson.put("server_id", playerInfo.get("serverID"));
                }
            }
            String loginStatus = (result != null) ? "true" : "false";
            sdkInfoJson.put("is_login", loginStatus);
            sdkInfoJson.put("language", getLanguageCode());
            sdkInfoJson.put("show_transit_page", String.valueOf(showTransitPage));
            sdkInfoJson.put("transit_page_type", transitPageType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sdkInfoJson;
    }


    private static String getLanguageCode() {
        String languageCode = "en";
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(lang)) {
            switch (country) {
                case "cn":
                    languageCode = "zh-CN";
                    break;
                case "tw":
                    languageCode = "zh-TW";
                    break;
                case "hk":
                    languageCode = "zh-HK";
                    break;
                default:
                    languageCode = lang;
                    break;
            }
        }

        return languageCode;
    }

    /**
     * 解析参数，用于上报自定义的游戏相关事件
     */
    static void logCustomEvent(String eventName, String eventParams) {
        Map eventMap = JsonUtil.parseKeyAndValueToMap(eventParams);
        LogUtil.i("CSerDataModel---parseAndLogSDKEvents---params:" + eventMap);
        BranelinSDKEvents.logCustomEvent(eventName, eventMap);
    }
}
