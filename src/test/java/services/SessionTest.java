package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.customer.CSerWebActivity;
import com.branelin.sdk.customer.CustomerUnreadManager;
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

import java.time.Duration;
import java.util.Map;

import config.ConfigManager;
import sdkserver.CoreRoutes;
import sdkserver.SdkServer;
import sdkserver.ServiceRoutes;
import support.Running;

/** Unread customer-service replies, rating and the chat group: what rests on the SDK init reply and a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private UnityPlayerActivity game;
    private Map<String, Integer> unread;

    @Before
    public void start() throws Exception {
        Running.server();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void reset() {
        SdkServer.reset();
    }

    /** Init, the engine's unread callback, a device sign-in (which starts polling), and 3 replies for the account. */
    private void signInListeningWithReplies() throws Exception {
        Running.sdkInit(game);
        // polling left running by earlier tests of this process
        CustomerUnreadManager.getInstance().stopPolling();
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> unreadMessage) {
                unread = unreadMessage;
            }
        });
        ServiceRoutes.addReplies(Running.deviceLogin(game).getAccountID(), 3);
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
        Running.sdkInit(game);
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
        Running.sdkInit(game);
        assertFalse(BranelinSDKCore.getInstance().openRatingView(game));
        BranelinSDKCustomerManager.launchCustomer(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
