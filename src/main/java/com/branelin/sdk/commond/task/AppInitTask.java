/*
 * Performs one-time SDK start-up and records success in the static initialized flag, which
 * InitCheckedTask and InitRequiredTask read to gate other tasks. onExecute fails on a null
 * context. It then sets up the distributor's game center library, network headers keyed by the
 * game id, a restored previous login, event logging through JMData and the AppsFlyer conversion
 * listener. Next it reads the device uid and logs a launch event naming the current process. Only
 * at the end does it set the flag and complete. A later call completes at once with "alreadyInit"
 * and repeats none of this.
 */
package com.branelin.sdk.commond.task;

import android.app.ActivityManager;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.base.device.FingerInfo;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.ConversionDataHolder;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.Label;
import app.ui.TextValue;
import command.core.SingleTask;
import config.ConfigManager;
import config.ConfigManager.ConfigKey;
import config.DeviceInfoManager;
import service.ApiFactory;
import session.AccountStore;
import session.LoginResult;
import account.LoginManager;
import vivo.VivoAuth;

public class AppInitTask extends SingleTask<Label, TextValue> {
    /**
     * Set only at the very end of onExecute, so if any earlier step throws it stays false and the
     * next run starts over.
     */
    static boolean initialized;
    /**
     * Device uid from FingerInfo; it keeps its previous value (null before the first success) when
     * that lookup throws.
     */
    public static String uid;
    static boolean pendingFlag;

    /**
     * Returns the name of the current process. Returns defaultName when the process list is null, has no
     * matching pid, or the lookup throws.
     */
    public static String getProcessName(Context context, String defaultName) {
        try {
            int pid = android.os.Process.myPid();

            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return defaultName;
            }
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The first entry whose pid equals this process's pid supplies the name.
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultName;
    }

    @Override
    protected void onExecute(final Label startInfo, final Completer completer) {
        LogUtil.i("CmdAppinit-onStart-1");
        // A repeat call after a successful init completes immediately, so the setup below does not
        // run twice.
        if(initialized) {
            completer.complete(new TextValue("alreadyInit"));
            return;
        }
        LogUtil.i("CmdAppinit-onStart-2");
        final Context context = startInfo.getContext();
        if(context == null) {
            completer.fail(BranelinSDKError.newBuilder(10009)
                    .setMessage("Context empty")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        // Only the two distributor values checked below start a vendor library; null or any other
        // value skips this block.
        String distributor = ConfigManager.get(ConfigKey.KEY_DISTRIBUTOR, startInfo.getContext());
        LogUtil.e("distributor:"+distributor);
        if(distributor != null){
            if(distributor.equals("OPPO")){
                GameCenterSDK.init(ConfigManager.get(ConfigKey.KEY_OPPO_APPAPPSECRET,startInfo.getContext()),context);
            }else if(distributor.equals("VIVO")){
                String appId = ConfigManager.get(ConfigKey.KEY_VIVO_APPID, startInfo.getContext());
                // VivoAuth gets the same app id that initSdk receives.
                VivoAuth.setAppId(appId);
                VivoUnionSDK.initSdk(startInfo.getContext(), appId, false);
            }
        }

        // 初始化带gameId相关的模块
        final String gameId = ConfigManager.get(ConfigKey.KEY_GAMEID, context);
        BranelinSDKEvents.setContextHolder(context);
        HeaderManager.getInstance().init(context, gameId);
        HeaderManager.getInstance().putHeader("sdk_version", "2.8.2");

        // 检查历史登录
        LoginResult lastLoginResult = AccountStore.get(context).getLastAccount();
        if(lastLoginResult != null) {
            LogUtil.i("The sdk has been logged in before:" + lastLoginResult.getAccountName());
            // A restored account also restores its session token header, so headers taken from
            // HeaderManager after init include it without a new login.
            HeaderManager.getInstance().putHeader("session-token", lastLoginResult.getSessionToken());
            LoginManager.getInstance().setCurrentAccount(lastLoginResult);
            AccountStore.get(null).saveAccount(lastLoginResult, false);
        }

        JMConfiguration config = JMConfiguration
                .init("branelin", gameId)
                .setPostUrl(ApiFactory.getPostUrl())
                .setTimeUrl(ApiFactory.getTimeUrl())
                .setPostMaskKey("YOUR_POST_MASK_KEY")
                ;
        JMData.init(context, config);
        // Conversion data arrives later through this listener; it is stored in
        // ConversionDataHolder and logged with a copied map.
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, String> conversionData) {
                ConversionDataHolder.setData(conversionData);
                BranelinSDKEvents.logSDKInfo("AFOnConversionDataReceived", new HashMap<String, String>(conversionData), new BranelinSDKModuleInfo("sdk", "appinit"));
            }
        });
        BranelinSDKEvents.logSDKInfo("AFInit", new BranelinSDKModuleInfo("sdk", "appinit"));

        try {
            uid = FingerInfo
                    .getFinger(context)
                    .getUid(context);
        }catch (Exception e){
            ;
        }

// SDK Log SDK->程序启动
        Map<String, String> finishMap = new HashMap<>();
        // Fallback name kept when the lookup throws; getProcessName also returns it when no
        // running process matches the pid.
        String processName = "unknow";
        String eventName = "process_launch_client";
        // An exception here keeps whatever entries were already put, so the logged map can be
        // partial.
        try {
            processName = getProcessName(startInfo.getContext(), processName);
            LogUtil.i("CmdAppinit---ProcessName:" + processName);
            finishMap.put("process_name", processName);
            finishMap.put("device_info", DeviceInfoManager.getInstance().getDeviceInfo(context).toString());
            finishMap.put("pub_info", ConfigManager.getPubInfo(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The main process normally carries the package name. For a package com.example.game, a
        // process named com.example.game:push keeps process_launch_client, while com.example.game
        // switches to game_launch_client.
        if (processName.equals(startInfo.getContext().getPackageName())) {
            eventName = "game_launch_client";
        }
        LogUtil.i("CmdAppinit---eventName:" + eventName);
        BranelinSDKEvents
                .logSDKInfo(eventName, finishMap, new BranelinSDKModuleInfo("sdk", "appinit"));

        LogUtil.i("testLog CmdAppinit start:" + (startInfo == null ? "null" : startInfo.getText()));
        initialized = true;
        completer.complete(new TextValue("testFinish"));
    }

    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
