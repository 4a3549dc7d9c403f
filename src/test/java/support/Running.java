/*
 * Shared setup for the Robolectric tests: server() starts and empties the local server,
 * forgetSignIn() drops any leftover sign-in, and sdkInit and deviceLogin each block on their
 * Answer and fail the test through assertNull when the callback carries an error. setStatic and
 * distributor reach private static fields by reflection to undo process-wide state. awaitEvents
 * polls the server's event intake while moving the main looper's clock forward.
 */
package support;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.base.network.HeaderManager;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.sdk.commond.task.SdkInitCmd;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.LoginManager;
import config.ConfigManager;
import sdkserver.CoreRoutes;
import sdkserver.SdkServer;
import session.AccountStore;

/** The steps the tests share: the server stand-in, SDK init, a device sign-in, and static state. */
public class Running {

    /** Runs what is posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server stand-in, running and with nothing left from earlier tests. */
    public static void server() throws Exception {
        SdkServer.start();
        SdkServer.reset();
    }

    /** As in a new process: nobody is signed in, the preferences stay. */
    public static void forgetSignIn() {
        // The sign-in is held in three places (the current account in memory, the stored account
        // and the session-token header), and all three are cleared so none of them brings the old
        // session back.
        LoginManager.getInstance().setCurrentAccount(null);
        AccountStore.get(null).saveAccount(null, false);
        HeaderManager.getInstance().removeHeader("session-token");
    }

    /** SDK init with its own reply (a process inits once); what it starts (the payment re-check) is taken away. */
    public static Answer<BranelinSDKInitResult> sdkInit(Activity activity) throws Exception {
        // Clears the private static flag by reflection, so SDKInit runs its full path again
        // instead of treating this process as already initialized.
        setStatic(SdkInitCmd.class, "initialized", false);
        Answer<BranelinSDKInitResult> init = new Answer<>();
        BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration("1.0"), init);
        // await blocks until the callback answers; String.valueOf keeps the failure message
        // printable when error is null.
        assertNull(String.valueOf(init.await().error), init.error);
        // The empty loop pops every activity the init started from Robolectric's queue, so the
        // test's own getNextStartedActivity calls see only what the test starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return init;
    }

    /** Signs in with the device, creating the account the first time. */
    public static BranelinSDKAccessToken deviceLogin(Activity activity) throws Exception {
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        BranelinSDKLoginManager.getInstance().loginWithDevice(activity, request, answer);
        assertNull(String.valueOf(answer.await().error), answer.error);
        return answer.value.getAccessToken();
    }

    /**
     * getDeclaredField finds only fields declared on this class, not inherited ones, and a wrong
     * name throws NoSuchFieldException.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The distributor the config answers (as a build for that store would have it); gives the one before. */
    public static String distributor(String value) throws Exception {
        // The old value is read before the JSONObject is edited in place, so a test can restore it
        // by passing it back here.
        String before = ConfigManager.get(ConfigManager.ConfigKey.KEY_DISTRIBUTOR, RuntimeEnvironment.getApplication());
        Field config = ConfigManager.class.getDeclaredField("config");
        config.setAccessible(true);
        ((JSONObject) config.get(null)).put("KEY_DISTRIBUTOR", value);
        return before;
    }

    /** The events the server's intake holds whose name starts so, once there are count of them (at most 10 s). */
    public static List<JSONObject> awaitEvents(String name, int count) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // At most 100 rounds, about 10 s. Each round moves the looper clock 100 ms and also sleeps
        // 100 ms of real time so work on other threads can advance. The list is rebuilt each
        // round, so with count 2 it may hold 3 matching events, or fewer than 2 after a timeout,
        // which the caller must check.
        for (int i = 0; i < 100 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            events.clear();
            for (JSONObject event : CoreRoutes.events()) {
                // This is a prefix match, so a name given here also takes longer names that begin
                // with it; an event without a name throws JSONException.
                if (event.getString("name").startsWith(name)) {
                    events.add(event);
                }
            }
        }
        return events;
    }
}
