/*
 * Runs SDK init from a built UnityPlayerActivity while ServiceRoutes publishes an APK update, and
 * checks the dialog init shows, the download and install intent, the store route, the mandatory
 * case and the md5 retries. initShowsTheDialog clears SdkInitCmd.initialized so every test inits
 * anew, idles the looper until a dialog exists and drains the activities init started. Teardown
 * resets the server, the kept mandatory text and SingleTask.runningTasks, since an init waiting on
 * an update dialog otherwise blocks the next test's init. button walks a dialog's view tree to
 * find a button by its text.
 */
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

import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.sdk.apkupdate.ApkUpdateChecker;
import com.branelin.sdk.commond.task.SdkInitCmd;
import com.lorritia.zdice.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import command.core.SingleTask;
import sdkserver.CoreRoutes;
import sdkserver.SdkServer;
import sdkserver.ServiceRoutes;
import support.Answer;
import support.Running;

/** The APK update the server stand-in publishes, as SDK init from the game screen meets it. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    /**
     * Fixed bytes that the download test compares byte for byte with the saved file.
     */
    private final byte[] apk = "PK-apk-bytes-0123456789".getBytes();
    private ActivityController<UnityPlayerActivity> screen;
    private UnityPlayerActivity game;
    /**
     * Collects init's result; done stays false while an update dialog holds init.
     */
    private final Answer<BranelinSDKInitResult> init = new Answer<>();

    @Before
    public void start() throws Exception {
        Running.server();
        screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = screen.get();
        // Allows package installs in the shadow package manager, so the update path can reach the
        // install intent.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void reset() throws Exception {
        SdkServer.reset();
        // a mandatory update is kept for the process: forget it so other tests' resumes stay quiet
        Running.setStatic(ApkUpdateChecker.class, "mandatoryUpdateText", null);
        // an init held by an update dialog never ends: free its slot for the next test's init
        Field running = SingleTask.class.getDeclaredField("runningTasks");
        running.setAccessible(true);
        ((List<?>) running.get(null)).remove(SdkInitCmd.class);
    }

    /** SDK init (a process inits once: each test gets its own reply) until the update dialog shows. */
    private Dialog initShowsTheDialog() throws Exception {
        Running.setStatic(SdkInitCmd.class, "initialized", false);
        BranelinSDKCore.getInstance().SDKInit(game, new BranelinSDKConfiguration("1.0"), init);
        // At most 500 rounds of about 10 ms before the dialog must be showing.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // what init itself starts (the payment setup) is not checked here
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateDownloadsTheServedFileAndOpensTheInstaller() throws Exception {
        ServiceRoutes.publishApk("zdice-1.0.3", apk, false);
        // Pressing Update starts the download on another thread, hence the polling below.
        button(initShowsTheDialog().getWindow().getDecorView(), "Update").performClick();
        Intent install = null;
        // Up to 200 rounds of 50 ms, about 10 s, for the installer intent to be started.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(game).getNextStartedActivity();
        }
        // The file is saved under examplesdk in the app's files directory as the published name
        // plus .apk, and the installer intent reaches it through the app's content provider with
        // read permission granted.
        File file = new File(game.getFilesDir(), "examplesdk/zdice-1.0.3.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.lorritia.zdice.CustomerProvider/files/examplesdk/zdice-1.0.3.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void initWaitsForTheLaterButton() throws Exception {
        ServiceRoutes.publishApk("zdice-1.0.3", apk, false);
        Dialog dialog = initShowsTheDialog();
        assertFalse(init.done);
        // Before the click init is not done; Later lets it finish with no error and closes the
        // dialog.
        button(dialog.getWindow().getDecorView(), "Later").performClick();
        assertTrue(init.await().done);
        assertNull(init.error);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mandatoryUpdateHasNoLaterAndComesBackOnResume() throws Exception {
        ServiceRoutes.publishApk("zdice-2.0.0", apk, true);
        Dialog first = initShowsTheDialog();
        // A mandatory update offers no Later button, so init stays held.
        assertNull(button(first.getWindow().getDecorView(), "Later"));
        // the screen is recreated: its dialog is gone
        first.dismiss();
        // Pause and resume show a new dialog from the mandatory text the checker kept, while init
        // is still not done.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(init.done);
    }

    @Test
    public void storeUpdateWithoutFilesOpensTheStore() throws Exception {
        ServiceRoutes.publishApk("zdice-1.0.3", apk, false);
        JSONObject info = CoreRoutes.onlineParams().getJSONObject("update_info");
        // With download_files removed and method SHOP, Update opens the store entry's url instead
        // of downloading.
        info.remove("download_files");
        info.put("method", "SHOP").put("shop_info", new JSONObject().put("type", "GOOGLE_PLAY")
                .put("url", "https://store.invalid/zdice").put("package_name", "com.lorritia.zdice"));
        button(initShowsTheDialog().getWindow().getDecorView(), "Update").performClick();
        assertEquals("https://store.invalid/zdice", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void wrongMd5RetriesFiveTimesAndInstallsNothing() throws Exception {
        ServiceRoutes.publishApk("zdice-1.0.3", apk, false);
        // A wrong md5 makes every download fail; the test waits until five requests hit the file's
        // route, then 300 ms more so a sixth would be counted, and expects an error toast, no
        // saved file and no install intent.
        CoreRoutes.onlineParams().getJSONObject("update_info").getJSONArray("download_files").getJSONObject(0).put("md5", "00");
        button(initShowsTheDialog().getWindow().getDecorView(), "Update").performClick();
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
        // Depth-first search; contentEquals compares the button's CharSequence text directly, and
        // null comes back when no button in the tree has that text.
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
