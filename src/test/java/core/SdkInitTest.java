/*
 * Tests the app init done at process start and the SDK init against the local server, including
 * its error codes. setUp starts the server, clears SdkInitCmd's initialized flag and builds a game
 * screen; tearDown starts the server again in case a test stopped it. init() passes a callback
 * that stores either the result or the error in one field. It then idles the main looper and
 * sleeps until that field is set or about 16 s pass, so each test can read result once init
 * returns.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.base.id.Puid;
import com.base.network.HeaderManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.AppInitTask;
import com.branelin.sdk.commond.task.SdkInitCmd;
import com.lorritia.zdice.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.ui.Label;
import app.ui.TextValue;
import command.core.Task;
import command.core.TaskResult;
import sdkserver.SdkServer;
import support.Running;

/** App init at the process start, SDK init against the server stand-in, and the getters it fills. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityPlayerActivity screen;
    private Object result;

    @Before
    public void setUp() throws Exception {
        Running.server();
        // SDK init succeeds once per process; each test starts before it
        Running.setStatic(SdkInitCmd.class, "initialized", false);
        screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        SdkServer.start();
    }

    private void init(android.content.Context context) throws InterruptedException {
        // Cleared so the wait loop cannot pick up a value from an earlier call.
        result = null;
        BranelinSDKCore.getInstance().SDKInit(context, new BranelinSDKConfiguration("1.0"),
                new BranelinSDKCallback<BranelinSDKInitResult>() {
                    @Override
                    public void success(BranelinSDKInitResult initResult) {
                        result = initResult;
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        result = error;
                    }
                });
        // 160 rounds of idling plus a 100 ms sleep. If neither callback runs in that time, result
        // stays null.
        for (int i = 0; i < 160 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void theProcessStartInitsTheAppOnce() {
        assertTrue(AppInitTask.isInitialized());
        // The process-start init already set the puid that the core reports.
        assertEquals(Puid.getPuid(app), BranelinSDKCore.getPuid());
        assertFalse(BranelinSDKCore.getPuid().isEmpty());

        final Object[] again = new Object[1];
        // Running the task a second time finishes with the message alreadyInit instead of
        // repeating the init.
        Task.runTask(AppInitTask.class, new Label(app, "x"), new Task.FinishCallback<TextValue>() {
            @Override
            public void onFinish(TaskResult<TextValue> taskResult) {
                again[0] = taskResult.getMessage().getText();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alreadyInit", again[0]);
    }

    @Test
    public void initReachesTheServerAndFillsRegionAndHeaders() throws Exception {
        init(screen);
        assertTrue(String.valueOf(result), result instanceof BranelinSDKInitResult);
        // Region and headers are filled from the server's reply.
        assertEquals("US", BranelinSDKCore.getInstance().getRegion());
        Map<String, String> headers = HeaderManager.getInstance().getHeadersMap();
        assertEquals("1.0", headers.get("cp_content_version"));
        assertNotNull(headers.get("idfa"));
        assertEquals(1, SdkServer.count("get"));

        // A second init after a success sends no new get request, so the count stays at 1.
        init(screen);
        assertTrue(result instanceof BranelinSDKInitResult);
        assertEquals(1, SdkServer.count("get"));
    }

    @Test
    public void aServerStateErrorFailsWithTheServerCode() throws Exception {
        // The server answers the next get with code 5005; the SDK reports client code 10014 and
        // keeps the server's code and message as the domain values.
        SdkServer.failNext("get", 5005, "busy");
        init(screen);
        BranelinSDKError error = (BranelinSDKError) result;
        assertEquals(10014, error.getClientCode());
        assertEquals(5005, error.getDomainCode());
        assertEquals("busy", error.getDomainMessage());
    }

    @Test
    public void aStoppedServerFailsWithTheTransportCode() throws Exception {
        // With no server, the request fails in transport and maps to 10012 in the server error
        // domain.
        SdkServer.stop();
        init(screen);
        BranelinSDKError error = (BranelinSDKError) result;
        assertEquals(10012, error.getClientCode());
        assertEquals("SDKErrorDomainSDKServer", error.getErrorDomain());
    }

    @Test
    public void aNullContextFailsBeforeAnyRequest() throws Exception {
        // A null context fails with 10022 before any request reaches the server.
        init(null);
        BranelinSDKError error = (BranelinSDKError) result;
        assertEquals(10022, error.getClientCode());
        assertEquals("Context is null", error.getClientMessage());
        assertEquals(0, SdkServer.count("get"));
    }
}
