package core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.commond.task.PauseTrackingTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import command.core.Task2;
import command.core.TaskRequest;
import config.ConfigManager;
import sdkserver.CoreRoutes;
import sdkserver.SdkServer;
import service.ApiFactory;

/** J3 events reach the SDK server through AnalyticsEventTask and JMData; J4 pause flushes what is pending. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        SdkServer.reset();
        // What app init (AppInitTask) does for JMData
        String gameId = ConfigManager.get(ConfigManager.ConfigKey.KEY_GAMEID, app);
        JMData.init(app, JMConfiguration.init("branelin", gameId)
                .setPostUrl(ApiFactory.getPostUrl()).setTimeUrl(ApiFactory.getTimeUrl()));
    }

    @After
    public void tearDown() throws Exception {
        SdkServer.start();
    }

    private static List<JSONObject> awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 100 && CoreRoutes.events().size() < count; i++) {
            Thread.sleep(100);
        }
        return CoreRoutes.events();
    }

    @Test
    public void levelEventsReachTheServerWithThePuid() throws Exception {
        BranelinSDKEvents.logStartLevel("L1");
        Thread.sleep(1100);
        BranelinSDKEvents.logFinishLevel("L1");
        BranelinSDKEvents.logFinishLevel("never-started");

        List<JSONObject> events = awaitEvents(3);
        assertEquals(3, events.size());
        assertEquals("ingame_startLevel", events.get(0).getString("name"));
        assertEquals("L1", events.get(0).getJSONObject("params").getString("levelName"));
        assertEquals("ingame_finishLevel", events.get(1).getString("name"));
        assertEquals("1", events.get(1).getJSONObject("params").getString("finishTime"));
        assertEquals("0", events.get(2).getJSONObject("params").getString("finishTime"));
        assertEquals(Puid.getPuid(app), events.get(0).getString("puid"));
    }

    @Test
    public void eventsSentWhileTheServerIsDownArriveWithThePauseFlush() throws Exception {
        SdkServer.stop();
        BranelinSDKEvents.logSkinUsed("red");
        Thread.sleep(500);
        SdkServer.start();

        Task2.runTask(PauseTrackingTask.class, new TaskRequest(app), null);

        List<JSONObject> events = awaitEvents(1);
        assertEquals(1, events.size());
        assertEquals("ingame_skinUsed", events.get(0).getString("name"));
        assertEquals("red", events.get(0).getJSONObject("params").getString("skinName"));
    }
}
