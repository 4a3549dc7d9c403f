/*
 * Acts as a singleton facade that the game calls for startup, account, lifecycle and navigation
 * events. Most methods wrap their arguments in a request object and start a task class through
 * Task.runTask. Some only log the result, and others pass it on to a BranelinSDKCallback. The
 * lifecycle methods also forward to BraneLinSDK's static methods. State shared across calls is the
 * static addChatGroupUrl read by openJoinChatGroup, the region value, and the role-report failure
 * count used by onRoleLoaded. The instance is created by a holder class the first time getInstance
 * runs.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.sdk.base.ConversionDataHolder;
import com.branelin.sdk.commond.task.AppInitTask;
import com.branelin.sdk.commond.task.ExitGameTask;
import com.branelin.sdk.commond.task.ActivityResultTask;
import com.branelin.sdk.commond.task.EmptyTask;
import com.branelin.sdk.commond.task.PauseTrackingTask;
import com.branelin.sdk.commond.task.ResumeTrackingTask;
import com.branelin.sdk.commond.task.ReportRoleInfoCmd;
import com.branelin.sdk.commond.task.SdkInitCmd;
import com.branelin.sdk.rating.RatingActivity;

import config.ConfigManager;
import config.UserManager;

import app.ui.ActivityLaunch;
import app.ui.CodeHolder;
import app.ui.ConfigChangeTask;
import app.ui.ExtrasTask;
import app.ui.Label;
import app.ui.NameHolder;
import app.ui.PhoneHolder;
import app.ui.TextValue;

import command.core.Task;
import command.core.TaskRequest;
import command.core.TaskResult;

import java.util.Map;

public class BranelinSDKCore implements IPublic {

    /**
     * Public and static, so any code may set it; openJoinChatGroup opens it only when it is not
     * blank.
     */
    public static String addChatGroupUrl;

    /**
     * Counts the failed attempts of the current role report. It goes back to 0 after a success
     * and after the third failure in a row, which is not retried.
     */
    private int roleReportFailures;
    /**
     * Stored as given by setRegion and returned by getRegion; nothing else in this class reads it.
     */
    private String region;

    private BranelinSDKCore() {
    }

    public static BranelinSDKCore getInstance(){
        // The JVM initializes InstanceHolder on first access, so the single instance is created
        // lazily and only once.
        return InstanceHolder.instance;
    }

    public void appInit(Context act) {
        // The request is a Label with the fixed text "CmdAppinit0". The result is only logged and
        // no caller is notified.
        Label label = new Label(act,"CmdAppinit0");
        Task.runTask(AppInitTask.class,
                label,
                new Task.FinishCallback<TextValue>() {
                    @Override
                    public void onFinish(TaskResult<TextValue> result) {
                        if (result.hasError()) {
                            LogUtil.e("testLog appinit error:" + result.getError().getClientMessage());
                        } else {
                            LogUtil.i("testLog appinit finish:" + result.getMessage().getText());
                        }
                    }
                });
    }

    /**
     * conf must not be null, because its map content is read before the task starts. The callback
     * is optional, and success returns an empty BranelinSDKInitResult.
     */
    public void SDKInit(final Context act, final BranelinSDKConfiguration conf, final BranelinSDKCallback<BranelinSDKInitResult> callback) {
        Task.runTask(SdkInitCmd.class,
                new ExtrasTask(act, conf.toMapContent()),
                new Task.FinishCallback<CodeHolder>() {
                    @Override
                    public void onFinish(TaskResult<CodeHolder> result) {
                        // A failure passes the task's own error object to the callback. On success
                        // the CodeHolder's code is only logged and never given to the caller.
                        if (result.hasError()) {
                            LogUtil.e("testLog sdkinit error:" + result.getError());
                            if(callback!=null){
                                callback.failure(result.getError());
                            }
                        } else {
                            LogUtil.i("testLog sdkinit finish:" + result.getMessage().getCode());
                            if(callback!=null){
                                callback.success(new BranelinSDKInitResult());
                            }
                        }
                    }
                });
    }

    public void setGameUserID(Context act, String uid) {
        // Delegates to UserManager, which stores the uid together with the context.
        UserManager.getInstance().setUserId(act, uid);
    }

    /**
     * Replaces the ConversionDataHolder listener with an adapter that forwards to the given
     * listener. With a null listener the adapter is still installed but ignores the data.
     */
    public static void setListener(final AFConversionListener listener) {
        ConversionDataHolder.setListener(new ConversionDataHolder.ConversionDataListener() {
            @Override
            public void onConversionDataLoaded(Map<String, String> conversionData) {
                if(listener != null) {
                    listener.onInstallConversionDataLoaded(conversionData);
                }
            }

        });
        // Conversion data may have arrived before registration; delivering it here at once means a
        // late listener still receives it.
        if (listener != null && ConversionDataHolder.getData() != null) {
            listener.onInstallConversionDataLoaded(ConversionDataHolder.getData());
        }
    }

    public static String getAppDistributor(Context context) {
        // Returns the distributor value from ConfigManager for this context.
        return ConfigManager.get(ConfigManager.ConfigKey.KEY_DISTRIBUTOR, context);
    }


    public void onActivityCreate(Activity act, Bundle bundle) {
        LogUtil.d("BranelinSDKCore---onActivityCreate:" + act);
    }


    public void onActivityStart(Activity act) {
        LogUtil.d("onActivityStart:" + act);
        BraneLinSDK.onStart(act);
    }

    public void onActivityResume(Activity act) {
        LogUtil.d("onActivityResume:" + act);
        BraneLinSDK.onResume(act);
        // Forwards to BraneLinSDK first, then starts resume tracking with no callback.
        // onActivityPause mirrors this.
        Task.runTask(ResumeTrackingTask.class,
                new TaskRequest(act),
                null);
    }


    public void onActivityPause(Activity act) {
        LogUtil.d("onActivityPause:" + act);
        BraneLinSDK.onPause(act);
        Task.runTask(PauseTrackingTask.class,
                new TaskRequest(act),
                null);
    }


    public void onActivityStop(Activity act) {
        LogUtil.d("onActivityStop:" + act);
        BraneLinSDK.onStop(act);
    }

    public void onActivityDestroy(Activity act) {
        LogUtil.d("onActivityDestroy:" + act);
        BraneLinSDK.onDestroy(act);
        // Besides forwarding destroy, this detaches the AppsFlyer conversion listener.
        AppsFlyerLib.getInstance().unregisterConversionListener();
    }

    public void onActivityBackPressed(Activity act){
        LogUtil.d("onActivityBackPressed:" + act);
    }

    public void onConfigurationChanged(Activity act, Configuration config) {
        LogUtil.d("onConfigurationChanged:" + act);
        // A configuration change is delivered as a ConfigChangeTask request run through EmptyTask,
        // with no callback.
        Task.runTask(EmptyTask.class,
                new ConfigChangeTask(act, config),
                null);
    }

    public void onRoleLoaded(final BranelinSDKRoleInfo roleInfo){
        Task.runTask(ReportRoleInfoCmd.class,
                roleInfo,
                new Task.FinishCallback<PhoneHolder>() {
                    @Override
                    public void onFinish(TaskResult<PhoneHolder> result) {
                        if(result.hasError()) {
                            LogUtil.e("testLog onRoleLoaded error:" + result.getError());
                            // The first failure makes the count 1 and the second makes it 2, and each
                            // schedules a retry. The third makes it 3 and stops, so one call makes
                            // at most 3 attempts, 3 s apart. The count starts again after the last
                            // attempt of a call and after a success.
                            roleReportFailures++;
                            if (roleReportFailures < 3) {
                                // The retry is posted to the main looper, so it runs on the main
                                // thread whichever thread delivered the failure. The count is one
                                // instance field shared by every pending report.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Resends the same roleInfo object, so setChapter or
                                        // setExt changes made in the meantime are included in the
                                        // retry.
                                        onRoleLoaded(roleInfo);
                                    }
                                }, 3000);
                            } else {
                                roleReportFailures = 0;
                            }
                        } else {
                            roleReportFailures = 0;
                            LogUtil.e("testLog onRoleLoaded finish:" + result.getMessage().getPhone());
                        }
                    }
                });
    }

    public void exitGame(Context act,final BranelinSDKCallback<String> callback){
        Task.runTask(ExitGameTask.class,
                new TaskRequest(act),
                new Task.FinishCallback<NameHolder>() {
                    @Override
                    public void onFinish(TaskResult<NameHolder> result) {
                        if (result.hasError()) {
                            LogUtil.e("testLog exitGame error:" + result.getError());
                            if(callback!=null){
                                callback.failure(result.getError());
                            }
                        } else {
                            LogUtil.e("testLog exitGame finish:" + result.getMessage().getName());
                            if(callback!=null){
                                // The caller always gets the literal "success"; the NameHolder's
                                // name is only logged.
                                callback.success("success");
                            }
                        }
                    }
                });
    }

    public boolean openJoinChatGroup(Context act){
        // Returns true only when the URL is not blank and startActivity does not throw. For
        // example, when no app handles ACTION_VIEW for the URI, startActivity throws
        // ActivityNotFoundException, which is caught, and the method returns false.
        if(!StringUtil.isBlank(addChatGroupUrl)){
            Uri uri = Uri.parse(addChatGroupUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            try {
                act.startActivity(intent);
                return true;
            } catch (Exception e){
                return false;
            }
        }
        return false;
    }

    public boolean openRatingView(Context act){
        // Returns whatever RatingActivity.open reports.
        return RatingActivity.open(act);
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data){
        LogUtil.d("onActivityResult:" + act+"--resultCode:"+resultCode+"---resultCode:"+resultCode);
        // Packs the request code, result code and returned Intent into one ActivityLaunch, so
        // ActivityResultTask gets them together; no callback is given.
        ActivityLaunch launch = new ActivityLaunch(act);
        launch.setRequestCode(requestCode);
        launch.setResultCode(resultCode);
        launch.setIntent(data);
        Task.runTask(ActivityResultTask.class,
                launch,
                null);
    }

    /**
     * Receives install conversion data as string pairs, either immediately from setListener or
     * when ConversionDataHolder reports it.
     */
    public interface AFConversionListener extends IPublic
    {
        void onInstallConversionDataLoaded(Map<String, String> conversionData);
    }


    //region getters

    public static String getPuid() {
        // Returns the static uid AppInitTask holds at call time, so the value depends on when
        // AppInitTask set it.
        return AppInitTask.uid;
    }


    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return this.region;
    }

    private static class InstanceHolder {
        static BranelinSDKCore instance = new BranelinSDKCore();
    }

    //endregion
}
