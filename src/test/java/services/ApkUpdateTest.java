package services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.branelin.sdk.apkupdate.ApkUpdateChecker;
import com.branelin.sdk.apkupdate.ApkUpdateManager;
import com.branelin.sdk.commond.task.ResumeTrackingTask;
import com.lorritia.zdice.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import command.core.Task2;
import command.core.TaskRequest;
import sdkserver.CoreRoutes;
import sdkserver.SdkServer;
import sdkserver.ServiceRoutes;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    private final byte[] apk = "PK-apk-bytes-0123456789".getBytes();
    private UnityPlayerActivity game;
    private boolean continued;

    @Before
    public void start() throws Exception {
        SdkServer.start();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void reset() throws Exception {
        SdkServer.reset();
        // a mandatory update is kept for the process: forget it so other tests' resumes stay quiet
        Field kept = ApkUpdateChecker.class.getDeclaredField("mandatoryUpdateText");
        kept.setAccessible(true);
        kept.set(null, null);
    }

    private void check() throws Exception {
        String reply = new JSONObject().put("update_info", CoreRoutes.onlineParams().get("update_info")).toString();
        ApkUpdateManager.create2().checkUpdate(game, reply, new ApkUpdateManager.UpdateListener() {
            @Override
            public void onPrompted() {
            }

            @Override
            public void onContinue() {
                continued = true;
            }
        });
    }

    @Test
    public void updateDownloadsTheServedFileAndOpensTheInstaller() throws Exception {
        ServiceRoutes.publishApk("zdice-1.0.3", apk, false);
        check();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        button(dialog.getWindow().getDecorView(), "Update").performClick();
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(game).getNextStartedActivity();
        }
        File file = new File(game.getFilesDir(), "examplesdk/zdice-1.0.3.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.lorritia.zdice.CustomerProvider/files/examplesdk/zdice-1.0.3.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void laterButtonContinues() throws Exception {
        ServiceRoutes.publishApk("zdice-1.0.3", apk, false);
        check();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Later").performClick();
        assertTrue(continued);
    }

    @Test
    public void mandatoryUpdateHasNoLaterAndComesBackOnResume() throws Exception {
        ServiceRoutes.publishApk("zdice-2.0.0", apk, true);
        check();
        Dialog first = ShadowDialog.getLatestDialog();
        assertNull(button(first.getWindow().getDecorView(), "Later"));
        first.dismiss();
        // the game screen resumes as Core does it
        Task2.runTask(ResumeTrackingTask.class, new TaskRequest(game), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(continued);
    }

    @Test
    public void wrongMd5RetriesFiveTimesAndInstallsNothing() throws Exception {
        ServiceRoutes.publishApk("zdice-1.0.3", apk, false);
        CoreRoutes.onlineParams().getJSONObject("update_info").getJSONArray("download_files").getJSONObject(0).put("md5", "00");
        check();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update").performClick();
        for (int i = 0; i < 200 && SdkServer.count("apk/zdice-1.0.3.apk") < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, SdkServer.count("apk/zdice-1.0.3.apk"));
        assertEquals("DownLoad Error Please Try Later", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(game.getFilesDir(), "examplesdk/zdice-1.0.3.apk").exists());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
