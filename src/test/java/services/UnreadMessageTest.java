package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.base.network.HeaderManager;
import com.branelin.sdk.base.UnreadMessagePoller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import config.ConfigManager;

import sdkserver.SdkServer;
import sdkserver.ServiceRoutes;

@RunWith(RobolectricTestRunner.class)
public class UnreadMessageTest {
    private Map<String, Integer> received;
    private final UnreadMessagePoller poller = new UnreadMessagePoller(60);

    @After
    public void reset() {
        poller.stopLoop();
        SdkServer.reset();
        HeaderManager.getInstance().removeHeader("session-token");
    }

    private void poll() throws Exception {
        SdkServer.start();
        // the app's init reads the config before any request
        ConfigManager.get(ConfigManager.ConfigKey.KEY_GAMEID, RuntimeEnvironment.getApplication());
        HeaderManager.getInstance().putHeader("session-token", "s-1");
        ServiceRoutes.addReplies("s-1", 2);
        poller.setUnreadMessageListener(new UnreadMessagePoller.UnreadMessageListener() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> unreadMessage) {
                received = unreadMessage;
            }
        });
        poller.startLoop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForReply() throws Exception {
        for (int i = 0; i < 100 && SdkServer.count("api/tickets/uncomplete") == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unreadCountOfTheSessionReachesTheListener() throws Exception {
        poll();
        waitForReply();
        assertEquals(Integer.valueOf(2), received.get("uncomplete"));
    }

    @Test
    public void replyAfterStopIsDropped() throws Exception {
        poll();
        poller.stopLoop();
        waitForReply();
        assertNull(received);
    }
}
