/*
 * Provides static event logging. Game events (level start, finish, unlock and skip, skin use, ad
 * entrances, player info) are built as string maps and sent through logCustomEvent, which logs the
 * parameters and starts AnalyticsEventTask with a UrlParamsTask. SDK events go through the
 * logSDKEvent overloads, which add module, subModule, type and error keys. These events are sent
 * only when they are in a fixed set or when the KEY_LOG_SDK_EVENT config is true. levelStartTimes
 * connects logStartLevel to logFinishLevel, and the context set by setContextHolder is needed for
 * AppsFlyer events, player info storage and the config read.
 */
package com.branelin.core;

import android.content.Context;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.lansania.common.util.Json;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.AnalyticsEventTask;

import config.ConfigManager;

import app.ui.UrlParamsTask;

import command.core.Task;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BranelinSDKEvents implements IPublic {

    /**
     * Maps a level name to its start time in milliseconds, stored as a string. logStartLevel
     * writes it and logFinishLevel only reads it, so restarting a level overwrites the time and a
     * second finish measures from the same start.
     */
    private static Map<String, String> levelStartTimes = new HashMap<>();
    /**
     * Weak, so the context is not kept alive by this class. It stays null until setContextHolder
     * runs.
     */
    private static WeakReference<Context> contextRef;

    public static void setContextHolder(Context act) {
        contextRef = new WeakReference<>(act);
    }

    public static void logCustomEvent(String eventName, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The log line is written only when params is non-null, but the event is still sent when
        // params is null.
        if (params != null) {
            for (Map.Entry<String, ?> mapEntry : params.entrySet()) {
                sb.append("---key:").append(mapEntry.getKey()).append("---value:").append(mapEntry.getValue());
            }
            LogUtil.i("logCustomEvent---eventName:" + eventName + "---params:" + sb.toString());
        }
        Task.runTask(AnalyticsEventTask.class,
                new UrlParamsTask(eventName, params),
                null);
    }

    public static void logCustomAFEvent(String eventName, Map<String, Object> params) {
        // The AppsFlyer event is sent only while a context has been set and not yet collected;
        // otherwise only an error line is logged.
        if (contextRef != null && contextRef.get() != null) {
            LogUtil.i("logCustomAFEvent---eventName:" + eventName + "---params:" + params);
            AppsFlyerLib.getInstance().trackEvent(contextRef.get(), eventName, params);
        } else {
            LogUtil.i("logCustomAFEvent---error");
        }
    }

    /**
     * 关卡开始事件
     * @param levelName 关卡名称
     */
    public static void logStartLevel(String levelName) {
        levelStartTimes.put(levelName, String.valueOf(System.currentTimeMillis()));
        logCustomEvent("ingame_startLevel", getBaseParamsMap(levelName));
    }

    public static void logFinishLevel(String levelName) {
        Map<String, String> params = getBaseParamsMap(levelName);
        String startTimeStr = levelStartTimes.get(levelName);
        // finishTime stays 0 when no start was recorded or the stored value fails to parse.
        // Example: a start at 10000 ms and a finish at 75500 ms give 65500 / 1000 = 65 seconds,
        // with integer division dropping the remainder.
        int time = 0;
        try {
            if (!StringUtil.isBlank(startTimeStr)) {
                long startTime = Long.parseLong(startTimeStr);//毫秒数
                time = (int) ((System.currentTimeMillis() - startTime) / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("finishTime", String.valueOf(time));//花费的时间 秒
        logCustomEvent("ingame_finishLevel", params);
    }

    public static void logUnlockLevel(String levelName) {
        logCustomEvent("ingame_unlockLevel", getBaseParamsMap(levelName));
    }

    public static void logSkipLevel(String levelName) {
        logCustomEvent("ingame_skipLevel", getBaseParamsMap(levelName));
    }

    public static void logSkinUsed(String skinName) {
        Map<String, String> params = new HashMap<>();
        params.put("skinName", skinName);
        logCustomEvent("ingame_skinUsed", params);
    }

    public static void logAdEntrancePresent(String entranceName) {
        Map<String, String> params = new HashMap<>();
        params.put("entranceName", entranceName);
        logCustomEvent("ingame_adEntrancePresent", params);
    }

    private static Map<String, String> getBaseParamsMap(String levelName) {
        Map<String, String> params = new HashMap<>();
        params.put("levelName", levelName);
        return params;
    }

    public static void logPlayerInfo(String characterName, String characterID, int characterLevel, String serverName, String serverID) {
        // The call is skipped only when all four strings are blank; the level is not checked.
        if (StringUtil.isBlank(characterName) && StringUtil.isBlank(characterID) && StringUtil.isBlank(serverName) && StringUtil.isBlank(serverID)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("characterName", characterName);
        params.put("characterID", characterID);
        params.put("characterLevel", String.valueOf(characterLevel));
        params.put("serverName", serverName);
        params.put("serverID", serverID);
        logCustomEvent("playerInfoUpload", params);
        // After sending, the params are appended as a JSON string to the array stored under
        // "player_info_key", which keeps the newest entries.
        Context context = contextRef == null ? null : contextRef.get();
        if (context != null) {
            String storedInfo = PreferencesUtil.getString(context, "player_info_key");
            try {

                JSONArray array = null;

                if (!StringUtil.isBlank(storedInfo)) {
                    array = new JSONArray(storedInfo);
                } else {
                    array = new JSONArray();
                }
                array.put(Json.mapToJsonString(params));
                // Trims to the last two entries. Example: stored [a, b] plus c gives length 3,
                // removing index 0 leaves [b, c]. JSONArray.remove exists from KITKAT on, and
                // below it nothing is removed.
                if (array.length() > 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    array.remove(0);
                }
                PreferencesUtil.putString(context, "player_info_key", array.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }
    }


    public static void logSDKEvent(String eventName, Map params, BranelinSDKModuleInfo moduleInfo) {
        // These three cases are sent regardless of config. SDK_taskStart qualifies only when its
        // taskName is "CmdSdkInit".
        boolean filter = eventName.equals("AFOnConversionDataReceived")
                || eventName.equals("AFInit")
                || (eventName.equals("SDK_taskStart") && params.get("taskName").equals("CmdSdkInit"));
        // Any other event is sent only when KEY_LOG_SDK_EVENT is true, which defaults to false;
        // the context passed may be null.
        if (filter || ConfigManager.get(ConfigManager.ConfigKey.KEY_LOG_SDK_EVENT, false, contextRef == null ? null : contextRef.get())) {
            if (params == null) {
                params = new HashMap();
            }
            if (moduleInfo != null) {
                // Writes into the caller's map rather than a copy.
                params.put("module", moduleInfo.getModule());
                params.put("subModule", moduleInfo.getSubModule());
            }
            BranelinSDKEvents.logCustomEvent(eventName, params);
        }
    }

    public static void logSDKEvent(String eventName, Map params, BranelinSDKModuleInfo moduleInfo, BranelinSDKLogType logType) {
        if (params == null) {
            params = new HashMap();
        }
        if (moduleInfo != null) {
            params.put("module", moduleInfo.getModule());
            params.put("subModule", moduleInfo.getSubModule());
        }
        if (logType != null) {
            // type carries the log type's name, such as the error, info or warning levels used by
            // the wrappers below.
            params.put("type", logType.getName());
        }
        logSDKEvent(eventName, params, moduleInfo);
    }

    public static void logSDKError(String eventName, Map params, BranelinSDKError error, BranelinSDKModuleInfo moduleInfo) {
        // The error fields are merged into params first, then the type is added by the
        // four-argument overload.
        logSDKEvent(eventName, parseError(params, error), moduleInfo, BranelinSDKLogType.error);
    }

    public static void logSDKInfo(String eventName, Map params, BranelinSDKModuleInfo moduleInfo) {
        logSDKEvent(eventName, params, moduleInfo, BranelinSDKLogType.info);
    }

    public static void logSDKInfo(String eventName, BranelinSDKModuleInfo moduleInfo) {
        logSDKInfo(eventName, null, moduleInfo);
    }


    public static void logSDKWarning(String eventName, Map params, BranelinSDKError error, BranelinSDKModuleInfo moduleInfo) {
        logSDKEvent(eventName, parseError(params, error), moduleInfo, BranelinSDKLogType.warning);
    }


    /**
     * Adds six error fields to the given map, or to a new map when it is null, and returns that
     * same map. A null error leaves the map unchanged.
     */
    private static Map parseError(Map params, BranelinSDKError error) {
        if (params == null) {
            params = new HashMap();
        }
        if (error != null) {
            params.put("errorDomain", error.getErrorDomain());
            params.put("domainCode", error.getDomainCode());
            params.put("domainMessage", error.getDomainMessage());
            params.put("clientCode", error.getClientCode());
            params.put("clientMessage", error.getClientMessage());
            params.put("exception", error.getException());
        }
        return params;
    }

}
