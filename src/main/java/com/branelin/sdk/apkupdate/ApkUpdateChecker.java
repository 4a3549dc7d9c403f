/*
 * Shares static state with ApkUpdateManager: recordMandatory stores the update text and its
 * manager, and checkUpdate reads them back.
 */
package com.branelin.sdk.apkupdate;

import android.content.Context;

/**
 * 强制更新在界面重建后再次弹出
 */
public class ApkUpdateChecker {

    private static String mandatoryUpdateText;
    private static ApkUpdateManager mandatoryManager;

    static void recordMandatory(String updateInfoText, ApkUpdateManager manager) {
        mandatoryUpdateText = updateInfoText;
        mandatoryManager = manager;
    }

    /**
     * 每次 resume 调用：上次的强制更新弹窗已不在时重新提示
     */
    public static void checkUpdate(Context context) {
        // Nothing has been recorded, so there is no mandatory update to show again.
        if (mandatoryUpdateText == null || context == null) {
            return;
        }
        UpdateDialog dialog = mandatoryManager.downloadDialog;
        if (dialog == null || !dialog.isShowing()) {
            // Starts a fresh check with a new manager and the stored text.
            ApkUpdateManager.create().checkUpdate(context, mandatoryUpdateText, null);
        }
    }
}
