/*
 * Exercises the game screen's methods one job at a time: device queries, stored values, analytics,
 * sharing, links, splash, vibration, secret storage, billing, install referrer and network
 * changes. Before each test it waits for the process start to write a string into the app's shared
 * preferences, then builds the activity and clears the recorded Unity messages and analytics
 * calls, so each test sees only its own. The After method also resets static state that other
 * tests read: the referrer, the director flag, the invite code and ShareHelper's private ready
 * flag. Results are read back from the records kept by UnityPlayer, MobclickAgent, BillingSdk and
 * Robolectric shadows.
 */
package com.lorritia.zdice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.billing.BillingSdk;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameScreenJobsTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void startGameScreen() throws Exception {
        // the process start's ad id write lands first, as on a device before the game screen shows
        for (int i = 0; i < 500 && !(prefsEntry() instanceof String); i++) {
            Thread.sleep(20);
        }
        // Fails the setup if the write has not landed after 500 tries of 20 ms, about ten seconds.
        assertTrue(prefsEntry() instanceof String);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // Activity setup itself sends Unity messages and analytics calls; clearing them here
        // leaves only what the test triggers.
        UnityPlayer.messages.clear();
        MobclickAgent.calls.clear();
    }

    @After
    public void reset() throws Exception {
        UnityPlayer.messages.clear();
        MobclickAgent.calls.clear();
        InstallReferrerClient.setReferrer(null);
        UnityPlayerActivity.directorInitSuccess = false;
        App.INVITE_CODE = "";
        // The ready flag is private and static, so it can only be reset from here through
        // reflection with setAccessible.
        Field ready = ShareHelper.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(null, false);
    }

    private Object prefsEntry() {
        Context app = App.instance;
        // Reads the raw map value rather than a typed getter, so the wait loop can tell a string
        // entry from a missing one or one of another type.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getAll().get("");
    }

    private void idle() {
        // Runs every task already queued on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceQueries() {
        assertEquals(activity.zdice_umid(), activity.zdice_umid());
        // The id is the same on every call and 36 characters long.
        assertEquals(36, activity.zdice_umid().length());
        assertTrue(activity.zdice_checkAppInstalled("com.lorritia.zdice"));
        assertFalse(activity.zdice_checkAppInstalled(""));
    }

    @Test
    public void storedValuesShareOneEntryAndAnotherTypeReadsAsDefault() {
        // One UID call fills App.UID and the billing user id, and it is also what idfa and ad
        // words read back, because those share one stored entry.
        activity.zdice_sendUID("u1");
        assertEquals("u1", App.UID);
        assertEquals("u1", BillingSdk.userId);
        assertEquals("u1", activity.zdice_idfa());
        assertEquals("u1", activity.zdice_getAdWords());
        // Clearing ad words also empties idfa, which shows that both read the same entry.
        activity.zdice_clearAdWords();
        assertEquals("", activity.zdice_idfa());
        // reportError stores a value of another type in that entry, so the string getter returns
        // its default.
        activity.zdice_reportError("e");
        assertEquals("", activity.zdice_getAdWords());
    }

    @Test
    public void analyticsAndErrorReportReachUmengOnce() {
        activity.zdice_onEvent("e");
        activity.zdice_onEventParam("e", "p");
        activity.zdice_onEvent("e", Collections.singletonMap("k", "v"));
        activity.zdice_onEventValue("e", 5);
        activity.zdice_reportError("x");
        activity.zdice_reportError("x");
        activity.zdice_onProfileSignIn("ABC");
        // The repeated error report reaches Umeng only once. The sign-in call records a converted
        // value rather than the raw code, while App.INVITE_CODE keeps ABC.
        assertEquals(Arrays.asList("onEvent e", "onEvent e p", "onEvent e {k=v}", "onEventValue e null 5",
                "reportError x", "onProfileSignIn 64578"), MobclickAgent.calls);
        assertEquals("ABC", App.INVITE_CODE);
    }

    @Test
    public void shareStartsAChooserAndTellsUnityWhenReadyAgain() {
        activity.zdice_share("{\"title\":\"t\",\"description\":\"d\"}");
        // The chooser is started for a result with request code 10, and the shared text is the
        // description field.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("d", ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(""));
        // Advances the looper clock 3.5 s so the share's delayed work runs; the resume then adds
        // the third message, carrying true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        controller.pause().resume();
        assertEquals(Arrays.asList(".()", ".()", ".(true)"), UnityPlayer.messages);
    }

    @Test
    public void toastCopyAndFeedback() {
        activity.zdice_toast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        activity.zdice_copy("k", "v");
        // Copy shows no toast of its own, so the latest toast is still hi.
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        activity.zdice_feedback("x");
        // Feedback shows a toast with empty text and starts no activity.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openUrlAppAndStorePages() {
        activity.zdice_openWebPage("http://x");
        assertEquals("http://x", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.zdice_openApp("com.lorritia.zdice");
        // Opening the game's own package starts its launcher activity, AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.zdice_rateStar();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lorritia.zdice", store.getDataString());
        // getFlags must equal exactly these three flags together, so any extra flag on the store
        // intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, store.getFlags());
        activity.zdice_updateApp("{\"savePath\":\"com.not.installed\",\"url\":\"\"}");
        // For an update, the store link is savePath with lorritia_zdice appended.
        assertEquals("com.not.installedlorritia_zdice", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.zdice_onProfileSignIn("ABC");
        activity.zdice_openAppInGooglePlayByPg("com.x");
        // After sign-in, the invite code ABC is appended after that suffix.
        assertEquals("com.xlorritia_zdiceABC", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void hideSplashRemovesTheOverlayAndReportsLaunchTimeOnce() {
        ViewGroup unityPlayer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The Unity player's only child at this point is the splash overlay.
        assertEquals(1, unityPlayer.getChildCount());
        activity.zdice_hideSplashPage();
        // 600 ms lets the delayed removal run. The second hide then has nothing to remove and
        // reports no second launch time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.zdice_hideSplashPage();
        assertEquals(0, unityPlayer.getChildCount());
        assertEquals(1, MobclickAgent.calls.size());
        // Only the prefix is checked because the reported value is a measured time that varies.
        assertTrue(MobclickAgent.calls.get(0).startsWith("onEventValue  null "));
    }

    @Test
    public void vibrateAndCancel() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        activity.zdice_vibrate(200, 2);
        // The vibration starts off the test thread, so the test polls for up to about 2 s.
        for (int i = 0; i < 100 && !shadowOf(vibrator).isVibrating(); i++) {
            Thread.sleep(20);
        }
        // A 200 ms duration with count 2 becomes the pattern 0, 200, 200, 200: no initial delay,
        // then vibration and pause alternate.
        assertArrayEquals(new long[]{0, 200, 200, 200}, shadowOf(vibrator).getPattern());
        activity.zdice_virateCancel();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void secretStorageFailsInKeyManagerUnlessTheKeyIsEmpty() {
        // An empty key returns an empty string, while a non-empty key throws the LinkageError the
        // test expects.
        assertEquals("", activity.zdice_decryptedString("s", "", "d"));
        try {
            activity.zdice_encryptedString("s", "k", "");
            fail();
        } catch (LinkageError expected) {
        }
    }

    @Test
    public void billingAnswersUnpaidAndReachesUnityOnlyAfterSplash() {
        // Billing reports ready as soon as the activity is set up, and a product whose price has
        // not loaded gives an empty original price.
        assertTrue(activity.zdice_isBillingInitSuccess());
        activity.zdice_queryBillingProductDetails("{\"items\":[\"gem1\"],\"labels\":[\"inapp\"]}");
        assertEquals(Collections.singletonList("gem1"), BillingSdk.products);
        assertEquals("", activity.zdice_getBillingProductOriginalPrice("gem1"));
        activity.zdice_launchBillingFlow("gem1");
        // Before the splash is hidden, a purchase flow sends nothing to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
        activity.zdice_hideSplashPage();
        activity.zdice_launchBillingFlow("gem1");
        BillingSdk.firePurchase("gem1", "o1");
        BillingSdk.fireSubscription("s1");
        // Once the splash is gone, the second flow and the fired purchase and subscription give
        // these three messages, in this order.
        assertEquals(Arrays.asList(".(1)", ".({\"\":\"com.lorritia.zdice\"})", ".(s1)"), UnityPlayer.messages);
    }

    @Test
    public void installReferrerIsSavedCutAndSentToUnityOnce() {
        InstallReferrerClient.setReferrer("utm_source=t");
        // The referrer arrives through the client's callback on the main looper, so idle()
        // delivers it.
        InstallReferrerTracker.getInstance().init(activity);
        idle();
        assertEquals(Collections.singletonList(".(utm_source=t)"), UnityPlayer.messages);
        assertEquals("utm_source=t", activity.zdice_getAdWords());
        // A 2000-character referrer is stored cut to 1024 characters, and a second init sends
        // Unity nothing more.
        InstallReferrerClient.setReferrer(new String(new char[2000]).replace('\0', 'a'));
        InstallReferrerTracker.getInstance().init(activity);
        idle();
        assertEquals(1024, activity.zdice_getAdWords().length());
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void networkChangeReachesUnityOnlyOnItsAction() {
        // The standard connectivity action leaves Unity untouched; only the action the receiver is
        // registered for brings one false message.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        activity.sendBroadcast(new Intent(""));
        idle();
        assertEquals(Collections.singletonList(".(false)"), UnityPlayer.messages);
    }
}
