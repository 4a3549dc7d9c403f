package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.customer.CSerWebActivity;
import com.branelin.sdk.customer.CustomerJsBridge;
import com.branelin.sdk.customer.CustomerUnreadManager;
import com.branelin.sdk.commond.task.SdkInitCmd;
import com.branelin.sdk.rating.RatingActivity;
import com.lorritia.zdice.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import config.ConfigManager;
import sdkserver.CoreRoutes;
import sdkserver.SdkServer;
import sdkserver.ServiceRoutes;

/** Area H's jobs that rest on the SDK init reply and a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private UnityPlayerActivity game;
    private Map<String, Integer> unread;

    static class Answer<T> implements BranelinSDKCallback<T> {
        T value;
        BranelinSDKError error;
        boolean done;

        public void success(T result) {
            value = result;
            done = true;
        }

        public void failure(BranelinSDKError e) {
            error = e;
            done = true;
        }

        Answer<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", done);
            return this;
        }
    }

    @Before
    public void start() throws Exception {
        SdkServer.start();
        SdkServer.reset();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // a process inits once: each test gets its own init reply
        Field initialized = SdkInitCmd.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    @After
    public void reset() {
        SdkServer.reset();
    }

    private Answer<BranelinSDKInitResult> init() throws Exception {
        Answer<BranelinSDKInitResult> init = new Answer<>();
        BranelinSDKCore.getInstance().SDKInit(game, new BranelinSDKConfiguration("1.0"), init);
        init.await();
        // the first init also starts the payment re-check screen (GooglePayActivity): not these tests' screens
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
        return init;
    }

    private BranelinSDKAccessToken deviceLogin() throws Exception {
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        BranelinSDKLoginManager.getInstance().loginWithDevice(game, request, answer);
        return answer.await().value.getAccessToken();
    }

    @Test
    public void customerPageGetsTheSignedInAccount() throws Exception {
        init();
        BranelinSDKAccessToken token = deviceLogin();
        BranelinSDKCustomerManager.launchCustomer(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        CSerWebActivity page = Robolectric.buildActivity(CSerWebActivity.class, started).setup().get();
        WebView webView = page.findViewById(R.id.cus_ser_web_view);
        ((CustomerJsBridge) shadowOf(webView).getJavascriptInterface("customer")).getSDKInfo();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        JSONObject info = new JSONObject(script.substring("sendSDKInfo(".length(), script.length() - 1));
        assertEquals("true", info.getString("is_login"));
        assertEquals(token.getAccountID(), info.getString("account_id"));
        assertEquals("false", info.getString("show_transit_page"));
    }

    /** Init, the engine's unread callback, a device sign-in (which starts polling), and 3 replies for the account. */
    private void signInListeningWithReplies() throws Exception {
        init();
        // polling left running by earlier tests of this process
        CustomerUnreadManager.getInstance().stopPolling();
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> unreadMessage) {
                unread = unreadMessage;
            }
        });
        ServiceRoutes.addReplies(deviceLogin().getAccountID(), 3);
    }

    @Test
    public void unreadRepliesOfTheAccountReachTheCallback() throws Exception {
        signInListeningWithReplies();
        for (int i = 0; i < 300 && (unread == null || unread.get("uncomplete") != 3); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(20);
        }
        assertEquals(Integer.valueOf(3), unread.get("uncomplete"));
    }

    @Test
    public void openPageStopsPollingAndDropsTheReplyOnTheWay() throws Exception {
        signInListeningWithReplies();
        // the next ask leaves, then the page opens before its reply is handed on
        int asked = SdkServer.count("api/tickets/uncomplete");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        unread = null;
        BranelinSDKCustomerManager.launchCustomer(game);
        Robolectric.buildActivity(CSerWebActivity.class, shadowOf(game).getNextStartedActivity()).create();
        for (int i = 0; i < 100 && SdkServer.count("api/tickets/uncomplete") == asked; i++) {
            Thread.sleep(100);
        }
        assertTrue(SdkServer.count("api/tickets/uncomplete") > asked);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(unread);
    }

    @Test
    public void initReplyOpensRatingForItsPackageAndTheChatGroup() throws Exception {
        CoreRoutes.onlineParams().getJSONObject("open_params").getJSONObject("askRating").put("rating_pgk", "com.example.other");
        init();
        assertTrue(BranelinSDKCore.getInstance().openRatingView(game));
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.other", shadowOf(rating).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());
        assertTrue(BranelinSDKCore.getInstance().openJoinChatGroup(game));
        assertEquals(ConfigManager.getApiBaseUrl() + "chatgroup", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void replyTurnsRatingAndCustomerServiceOff() throws Exception {
        JSONObject params = CoreRoutes.onlineParams().getJSONObject("open_params");
        params.getJSONObject("askRating").put("isEnableRating", "false");
        params.put("customer_system_enable", false);
        init();
        assertFalse(BranelinSDKCore.getInstance().openRatingView(game));
        BranelinSDKCustomerManager.launchCustomer(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
