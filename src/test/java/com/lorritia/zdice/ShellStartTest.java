/*
 * Checks what the app shell does at start: the Application's process-start setup, the launcher
 * activity's hand-off, and the game screen's splash and Unity lifecycle messages. Robolectric
 * creates the Application before each test, so the first test reads the state App set up then. It
 * polls shared preferences for the ad id because that write happens on another thread. The After
 * method clears the recorded Unity messages and analytics calls so counts start from zero.
 */
package com.lorritia.zdice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.billing.BillingSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Arrays;

import app.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {

    @After
    public void reset() {
        UnityPlayer.messages.clear();
        MobclickAgent.calls.clear();
    }

    @Test
    public void processStartSetsUpAnalyticsAdIdAndReferrer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's application is the same object App stored as its instance.
        assertSame(app, App.instance);
        // Umeng's channel is the device locale string, and the device type is phone.
        assertEquals(app.getResources().getConfiguration().locale.toString(), UMConfigure.channel);
        assertEquals(UMConfigure.DEVICE_TYPE_PHONE, UMConfigure.deviceType);
        assertTrue(MobclickAgent.calls.contains("setScenarioType E_UM_NORMAL"));
        assertTrue(InstallReferrerClient.startCount > 0);
        // The default uncaught-exception handler is a class nested in App.
        assertSame(App.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
        String adId = null;
        // Polls up to about 2 s for the ad id to be written.
        for (int i = 0; i < 100 && adId == null; i++) {
            Thread.sleep(20);
            adId = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("", null);
        }
        assertNotNull(adId);
    }

    @Test
    public void launcherStartsTheHiddenActionOfItsPackageAndFinishes() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("", next.getAction());
        assertEquals("com.lorritia.zdice", next.getPackage());
        // With no component set, the intent resolves by action and package alone.
        assertNull(next.getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameScreenShowsSplashOverUnityAndTellsUnityItsLifecycle() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        UnityPlayer unityPlayer = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The splash overlay is the Unity player's first child and holds a progress bar.
        RelativeLayout splash = (RelativeLayout) unityPlayer.getChildAt(0);
        assertTrue(splash.getChildAt(0) instanceof ProgressBar);
        assertSame(activity, AppConfig.activity);
        assertTrue(BillingSdk.isBillingInitSuccess());
        assertEquals(1, networkReceivers());
        // Setup has sent Unity two messages.
        assertEquals(Arrays.asList(".()", ".()"), UnityPlayer.messages);

        // 10.6 s on the looper clock removes the splash without any hide call from the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10600));
        assertEquals(0, unityPlayer.getChildCount());

        controller.pause().stop().destroy();
        // Pause, stop and destroy add three more messages, and destroy unregisters the network
        // receiver.
        assertEquals(Arrays.asList(".()", ".()", ".()", ".()", ".()"), UnityPlayer.messages);
        assertEquals(0, networkReceivers());
    }

    // Robolectric also registers the manifest's receivers: count the one the game screen registers
    private static int networkReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            count += wrapper.getBroadcastReceiver() instanceof NetworkChangedReceiver ? 1 : 0;
        }
        return count;
    }
}
