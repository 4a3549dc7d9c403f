/*
 * Drives an in-app update from a server JSON string. checkUpdate parses its update_info object,
 * records mandatory updates, and shows an UpdateDialog that either opens a store page or downloads
 * the APK. On the download path the code asks for storage permission and starts a DownloadTask,
 * whose DownloadCallback drives the dialog's progress, checks the file's MD5 and retries up to a
 * limit. Installation then goes through install-permission checks, which may wait for the user to
 * come back from system settings by watching activity resumes. The dialog, downloader, downloading
 * flag, retry count and click guard all live on the instance, and later steps read the updateInfo
 * and downloader that earlier steps set.
 */
package com.branelin.sdk.apkupdate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.base.permission.ApiCompat;
import com.base.permission.PermissionFactory;
import com.base.permission.inteface.IPermRequestCallBackExt;
import com.base.util.LogUtil;
import com.base.util.PackageUtil;
import com.base.util.ResourceUtil;
import com.base.util.StringUtil;
import com.base.util.encrypt.MD5Util;
import com.base.util.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更新管理类，弹窗提示升级，
 * -主动下载
 * -跳转相应商店
 */
public class ApkUpdateManager {
    /**
     * Request code passed when opening the unknown-sources settings screen.
     */
    private static final int UNKNOWN_SOURCES_REQUEST_CODE = 1;
    static boolean debugMode = false;
    /**
     * When false, onProgress skips both the percentage computation and the dialog update.
     */
    boolean progressEnabled = true; //是否显示安装包内容下载的进度
    /**
     * Set by whichever dialog checkUpdate shows; the download callbacks update it and may borrow
     * its context.
     */
    UpdateDialog downloadDialog;
    /**
     * The last percentage computed in onProgress.
     */
    int downloadProgress = 0;
    /**
     * Replaced on every createDownloadTask call, so installApk, openInstaller and the MD5 check
     * always read the latest attempt's path and MD5.
     */
    download.Downloader downloader;
    private ApkUpdateInfo updateInfo;
    /**
     * Set once a download task starts and cleared when it finally ends or is cancelled, so a
     * second confirm click cannot start a parallel download.
     */
    private boolean downloading = false;
    // 设定一个最大的尝试检查完成的检查次数，超过了则不再进行检测
    private final int maxRetries = 5;
    /**
     * Counts failed attempts for the instance's whole life and is never reset. With maxRetries 5,
     * failures 1 to 4 each retry and the fifth failure stops, giving five attempts in total.
     */
    private int retryCount = 0;

    private ApkUpdateManager() {
    }

    /**
     * Each call returns a fresh manager with its own state; only the static debugMode is shared.
     */
    public static ApkUpdateManager create() {
        return new ApkUpdateManager();
    }

    /**
     * onPrompted means a dialog is showing. onContinue means the caller may proceed, either at
     * once when no update applies or when the dialog's second click handler fires.
     */
    public interface UpdateListener {
        void onPrompted();

        void onContinue();
    }

    /**
     * 检查是否需要更新
     */
    public void checkUpdate(final Context context, String updateInfoText, final UpdateListener updateListener) {
        LogUtil.d("testLogcheckUpdate:" + updateInfoText);

        try {
            // A missing update_info makes toString throw on null, and that lands in this catch
            // like any other parse error; on a fresh instance updateInfo then stays null.
            updateInfo = ApkUpdateInfo.parse(new JSONObject(updateInfoText).optJSONObject("update_info").toString());
        } catch (Exception e) {
            Map<String,String> errorMap = new HashMap<>();
            errorMap.put("errorMsg",e.getMessage());
            BranelinSDKEvents.logSDKError("parse_update_info_from_json_fail", errorMap, new BranelinSDKError.Builder(10027)
                    .setCause(e)
                    .build(), new BranelinSDKModuleInfo("apkupdate", "apkupdatemanager"));
        }
        // A null updateInfo covers missing update_info, invalid JSON and updates without a usable
        // source; in each case the caller continues and no dialog is shown.
        if (updateInfo == null || context == null) {
            BranelinSDKEvents.logSDKInfo("SDK_apkNotNeedToUpdate", new HashMap() {
                {
                    put("reason", "paramError");
                }
            }, new BranelinSDKModuleInfo("sdk", "apkupdate"));
            if (updateListener != null) {
                updateListener.onContinue();
            }
            return;
        }
        LogUtil.d("testLogupdateInfo:" + updateInfo.toString());
        if (updateInfo.isMandatory()) {
            // Only mandatory updates are recorded, passing the raw text together with this
            // manager.
            ApkUpdateChecker.recordMandatory(updateInfoText, this);
        }
        if (ApkUpdateInfo.METHOD_DOWNLOAD.equals(updateInfo.getMethod())) {
            BranelinSDKEvents.logSDKInfo("SDK_apkNeedToUpdateWithDownload", new BranelinSDKModuleInfo("sdk", "apkupdate"));
            // The listener given as the dialog's second click handler resumes the caller, while
            // onPrompted fires as soon as showDownloadDialog returns, before any click.
            showDownloadDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateListener != null) {
                        updateListener.onContinue();
                    }
                }
            });
            if (updateListener != null) {
                updateListener.onPrompted();
            }
        } else if (ApkUpdateInfo.METHOD_SHOP.equals(updateInfo.getMethod())) {
            BranelinSDKEvents.logSDKInfo("SDK_apkNeedToUpdateWithGotoShop", new BranelinSDKModuleInfo("sdk", "apkupdate"));
            showOpenShopDialog(context, updateInfo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateListener != null) {
                        updateListener.onContinue();
                    }
                }
            });
            if (updateListener != null) {
                updateListener.onPrompted();
            }
        } else {
            BranelinSDKEvents.logSDKInfo("SDK_apkNotNeedToUpdate", new HashMap() {
                {
                    put("reason", "methodError");
                    put("method", updateInfo.getMethod());
                }
            }, new BranelinSDKModuleInfo("sdk", "apkupdate"));
            if (updateListener != null) {
                updateListener.onContinue();
            }
        }
    }

    /**
     * 重定向商店
     */
    private void showOpenShopDialog(final Context context, final ApkUpdateInfo updateInfo, final View.OnClickListener listener) {
        LogUtil.d("testLogClickToOpen");
        View.OnClickListener openShopListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //执行商店跳转函数
                PackageUtil.startAppWithUrl(context, updateInfo.getShopInfo().getUrl(), updateInfo.getShopInfo().getPackageName());
            }
        };
        // The second argument is true only for non-mandatory updates.
        downloadDialog = UpdateDialog.show(context, !updateInfo.isMandatory(), updateInfo.getMessageUrl(), openShopListener, listener);
    }

    /**
     * 普通的DownLoad直接下载的对话框
     */
    private void showDownloadDialog(final Context context, final View.OnClickListener listener) {
        LogUtil.d("testLogClickToDownLoadExplict");
        downloadDialog = UpdateDialog.show(context, !updateInfo.isMandatory(), updateInfo.getMessageUrl(), new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //初始的下载功能
                ApkUpdateInfo.DownloadFile downloadFile = updateInfo.getDownloadFile(ApkUpdateInfo.DownloadFile.TYPE_APK);
                // A missing APK entry or a URL that does not start with http does nothing; https
                // also passes this prefix test.
                if (downloadFile == null || !downloadFile.getUrl().startsWith("http")) {
                    return;
                }
                // clickAllowed is cleared before the permission request and restored on both of
                // its outcomes, so taps while the prompt is up are ignored.
                if (!clickAllowed) {
                    return;
                }
                clickAllowed = false;
                //执行真正的downloadApk的地方
                PermissionFactory.create(view.getContext(), 32, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).askPermission(view.getContext(), new IPermRequestCallBackExt() {
                    @Override
                    public void onFinishPermissionAsk() {
                        // The downloading guard lets a confirm after a finished or cancelled
                        // download start a new one, without duplicating one that is still running.
                        if (!downloading) {
                            if (downloadDialog != null) {
                                downloadDialog.showDownloadProgress(context);
                                //设置不可取消
                                downloadDialog.setCancelable(false);
                            }
                            // The callback starts with the context captured here and may later
                            // switch to the dialog's context.
                            createDownloadTask(context, new DownloadCallback(context)).start();
                            downloading = true;
                        }
                        clickAllowed = true;
                    }

                    @Override
                    public void onCancel() {
                        clickAllowed = true;
                    }
                });
            }
        }, listener);
    }

    private boolean clickAllowed = true;

    /**
     * Builds a new Downloader on each call and stores it in the field. It assumes an APK entry
     * exists, which the click handler checked before calling.
     */
    private download.DownloadTask createDownloadTask(Context context, download.DownloadListener callback) {
        ApkUpdateInfo.DownloadFile downloadFile = updateInfo.getDownloadFile(ApkUpdateInfo.DownloadFile.TYPE_APK);
        downloader = new download.Downloader();
        downloader.setDirName("examplesdk");
        LogUtil.e("DownloadUtilspath==" + "examplesdk");
        downloader.setListener(callback);
        downloader.setUrl(downloadFile.getUrl());
        downloader.setMd5(downloadFile.getMd5());
        return new download.DownloadTask(downloader, context);
    }

    /**
     * 安装apk
     */
    private void installApk(final Context context) {
        // A missing file shows a toast and stops before any permission check.
        File apkFile = new File(downloader.getFilePath());
        if (!apkFile.exists()) {
            ToastUtil.bottom("apk下载错误", context);
            return;
        }
        checkInstallPermission(context, new PermissionGrantedCallback() {
            @Override
            public void onGranted() {
                openInstaller(context);
            }
        });
    }

    private void openInstaller(Context context) {
        File apkFile = new File(downloader.getFilePath());
        // From Android O the per-app install permission was already handled by
        // checkInstallPermission. Below O the global non-market setting must be on, or the user
        // gets a toast and is sent to the security settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || PackageUtil.enableInstallNonMarketApps(context)) {
            Intent install = new Intent();
            // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an Activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setAction(Intent.ACTION_VIEW);
            install.setDataAndType(ApiCompat.fixUri(install, apkFile, context), "application/vnd.android.package-archive");
            context.startActivity(install);
        } else {
            ToastUtil.centerL(ResourceUtil.getResourceString(context, "branelin_nomaket_tips"), context);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
            context.startActivity(intent);
        }

    }


    /**
     * 下载进度和安装apk的回调
     */
    class DownloadCallback implements download.DownloadListener {
        /**
         * Replaced by the dialog's context when the download finishes, so the install and the
         * toasts use that context.
         */
        Context context;
        /**
         * Resolved on the first progress update and cached; a null context falls back to a fixed
         * English string.
         */
        String progressText = null;

        public DownloadCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadFinished(int resultCode) {
            // stopProgress leaves the dialog open, so a retry can show progress again in it.
            if (downloadDialog != null) {
                //不主动关闭dialog
                downloadDialog.stopProgress();
                if (downloadDialog.getContext() != null) {
                    context = downloadDialog.getContext();
                }
            }
            // Success needs resultCode 0 and a matching MD5; a blank expected MD5 counts as a
            // match in checkApkMd5.
            if (resultCode == 0 && checkApkMd5(downloader.getFilePath(), downloader.getMd5())) {
                //安装apk
                installApk(context);
            } else {
                // 下载错误时需要重新下载。
                File apkFile = new File(downloader.getFilePath());
                // The failed or mismatched file is deleted so no stale file remains at that path.
                if (apkFile.exists()) {
                    apkFile.delete();
                    LogUtil.d("ExplictDownLoadCallback error check eroor:");
                }
                LogUtil.d("ExplictDownLoadCallback error code:" + resultCode);
                ToastUtil.bottom("DownLoad Error Please Try Later", context);
                // Retries reuse this callback and its cached progressText; the early return keeps
                // downloading true while retrying.
                retryCount++;
                if (retryCount < maxRetries) {
                    createDownloadTask(context, this).start();
                    return;
                }
            }
            // Reached after a success, once the install has been started, or after the last failed
            // retry; either way a later confirm click may start a new download.
            downloading = false;
        }

        @Override
        public void onDownloadStart(String savePath) {
            if (downloadDialog != null) {
                downloadDialog.startProgress();
            }
            // 可以在onDownloadStart中获取下载的存放路径。
        }

        @Override
        public void onProgress(int total, int progress) {
            if (progressEnabled) {
                //设置百分比的进度
                downloadProgress = (int) ((double) progress / (double) total * 100.0);
                if (downloadDialog != null) {
                    if (progressText == null) {
                        if (context == null) {
                            progressText = "Downloading...";
                        } else {
                            progressText = ResourceUtil.getResourceString(context, "branelin_apkupdate_download_tips");
                        }
                    }
                    downloadDialog.setProgress(downloadProgress, progressText + " " + downloadProgress + "%");
                }
            }
        }

        @Override
        public void onDownloadCancel() {
            if (downloadDialog != null) {
                downloadDialog.stopProgress();
            }
            // Cancelling clears downloading but leaves retryCount unchanged.
            downloading = false;
            // 下载任务被取消。
        }

        @Override
        public void onStatus(int status) {

        }
    }

    /**
     * Calls onGranted at once below Android O, when the manifest does not request
     * REQUEST_INSTALL_PACKAGES, or when install permission is already granted. Otherwise it shows
     * a dialog and waits for an activity resume that has the permission.
     */
    private void checkInstallPermission(Context context, PermissionGrantedCallback permissionCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            permissionCallback.onGranted();
            return;
        }
        PackageManager pm = context.getPackageManager();
        boolean hasInstallPermission = true;
        try {
            LogUtil.d("check-androidManifest-install-Permission-start");
            // Any failure here, including a null requestedPermissions array, is caught and falls
            // through to the runtime check as if the permission were declared.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            boolean androidPermission = false;
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals("android.permission.REQUEST_INSTALL_PACKAGES")) {
                    androidPermission = true;
                    break;
                }
            }
            LogUtil.d("check-androidManifest-install-Permission-result: " + androidPermission);
            if (!androidPermission) {
                permissionCallback.onGranted();
                return;
            }
        } catch (Exception e) {
            LogUtil.d("check-androidManifest-install-Permission-e");
            e.printStackTrace();
        }
        // Checks on every resume of any activity. It unregisters itself once permission is
        // granted, so onGranted fires once, and otherwise shows the permission dialog again.
        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                boolean hasInstallPermission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                }
                LogUtil.d("ApiCompat: onActivityResume---hasInstallPermission: " + hasInstallPermission);
                if (hasInstallPermission) {
                    //获得授权
                    ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
                    permissionCallback.onGranted();
                } else {
                    //没有授权,再次授权
                    showInstallPermissionDialog(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
        }
        LogUtil.d("ApiCompat: hasInstallPermission: " + hasInstallPermission);
        if (!hasInstallPermission) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            showInstallPermissionDialog(context);
        } else {
            permissionCallback.onGranted();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showInstallPermissionDialog(final Context context) {
        // Each lookup passes an English default alongside the resource name.
        String title = ResourceUtil.getResourceString(context, "branelin_install_permission_title", "Update prompt");
        String message = ResourceUtil.getResourceString(context, "branelin_install_permission_message", "We need APK installation authority for game update, please click OK to jump to settings and allow.");
        String btn = ResourceUtil.getResourceString(context, "branelin_install_permission_btn", "Sure");
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btn, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openUnknownSourcesSettings(context);

                    }

                })

                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes every key, including Back; with
                        // setCancelable(false) the dialog can only close through its button.
                        return true;
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * 打开未知来源设置页面
     */
    private void openUnknownSourcesSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // The package: URI targets this app's own unknown-sources page. startActivityForResult
        // needs an Activity context, and a missing settings screen is only logged.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        try {
            ((Activity) context).startActivityForResult(intent, UNKNOWN_SOURCES_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("ApicomPat Settings activity not found for action: "
                    + Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);

            Map<String, String> map = new HashMap<>();
            map.put("error", e.getMessage());
        }
    }


    /**
     * A blank expected MD5 skips hashing and returns true. Otherwise the comparison ignores case,
     * and any exception while reading the file returns false.
     */
    private boolean checkApkMd5(String apkFilePath, String md5Value) {
        if (!StringUtil.isBlank(md5Value)) {
            try {
                String fileMd5 = MD5Util.getMD5String2(new File(apkFilePath));
                LogUtil.d("addtion" + " resource md5==" + fileMd5);
                boolean result = fileMd5.toUpperCase().equals(md5Value.toUpperCase());
                if (!result) {
                    LogUtil.d("checkApkMD5 error");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("checkApkMD5 exception");
                return false;
            }
        }
        LogUtil.d("checkApkMD5 succeed");
        return true;
    }

    /**
     * One-method continuation that installApk hands to checkInstallPermission, which runs it once
     * installing is allowed.
     */
    interface PermissionGrantedCallback {
        void onGranted();
    }
}
