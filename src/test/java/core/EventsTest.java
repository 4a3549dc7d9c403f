/*
 * Sends in-game events through the SDK and reads them back from the server's records with
 * Running.awaitEvents. setUp starts the server, and tearDown starts it again because the second
 * test stops it. The level test depends on real time passing between the start and finish calls.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.base.id.Puid;
import com.base.log.JMData;
import com.branelin.core.BranelinSDKEvents;
import com.lorritia.zdice.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;
import support.Running;

/** Events reach the SDK server through AnalyticsEventTask and JMData; the game screen's resume and pause flush what is pending. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Running.server();
    }

    @After
    public void tearDown() throws Exception {
        SdkServer.start();
    }

    @Test
    public void levelEventsReachTheServerWithThePuid() throws Exception {
        BranelinSDKEvents.logStartLevel("L1");
        // Sleeps just over a second so that the finish time, counted in whole seconds, is at least
        // 1.
        Thread.sleep(1100);
        BranelinSDKEvents.logFinishLevel("L1");
        // A level finished without a start reports finishTime 0.
        BranelinSDKEvents.logFinishLevel("never-started");

        // Waits for three events whose names start with ingame_, kept in the order they were sent.
        List<JSONObject> events = Running.awaitEvents("ingame_", 3);
        assertEquals(3, events.size());
        assertEquals("ingame_startLevel", events.get(0).getString("name"));
        assertEquals("L1", events.get(0).getJSONObject("params").getString("levelName"));
        assertEquals("ingame_finishLevel", events.get(1).getString("name"));
        assertTrue(Integer.parseInt(events.get(1).getJSONObject("params").getString("finishTime")) >= 1);
        assertEquals("0", events.get(2).getJSONObject("params").getString("finishTime"));
        // Each event carries the device puid at its top level, beside its name and params.
        assertEquals(Puid.getPuid(app), events.get(0).getString("puid"));
    }

    @Test
    public void eventsSentWhileTheServerIsDownArriveWhenTheGameScreenResumesOrPauses() throws Exception {
        SdkServer.stop();
        BranelinSDKEvents.logSkinUsed("red");
        // the one sender thread has tried and failed once its next job runs
        Field worker = JMData.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((ExecutorService) worker.get(null)).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
        SdkServer.start();

        // A new game screen's resume and pause flush the pending event to the restarted server.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause();

        List<JSONObject> events = Running.awaitEvents("ingame_", 1);
        // Exactly one arrives, so the failed attempt left no duplicate.
        assertEquals(1, events.size());
        assertEquals("ingame_skinUsed", events.get(0).getString("name"));
        assertEquals("red", events.get(0).getJSONObject("params").getString("skinName"));
    }
}
