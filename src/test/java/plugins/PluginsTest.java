/*
 * Calls the Unity and Cocos plugin entry points from a built UnityPlayerActivity and reads their
 * answers. Unity answers arrive as strings in UnityPlayer.messages, while Cocos answers go only to
 * the listener set with BraneLinSDK.setCocosPluginListener, which teardown clears along with the
 * Cocos activity. seen indexes UnityPlayer.messages from the size at setup, so unity reads only
 * messages sent during the test and moves past each one it returns. Looper idling plus real sleep
 * lets server replies and posted callbacks land.
 */
package plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.BraneLinSDK;
import com.branelin.sdk.commond.task.SdkInitCmd;
import com.lorritia.zdice.UnityPlayerActivity;
import com.mopub.MopubCocosPlugin;
import com.mopub.MopubUnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import support.Running;

/** Init, sign-in and player info: the engines' calls through the two plugins, from the running game screen, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Synchronized because the listener may add from another thread while the test reads size.
     */
    private final List<String> cocos = Collections.synchronizedList(new ArrayList<String>());
    private int seen;

    @Before
    public void gameScreen() throws Exception {
        Running.server();
        MopubCocosPlugin.mActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        seen = UnityPlayer.messages.size();
    }

    @After
    public void noCocosHost() {
        MopubCocosPlugin.mActivity = null;
        BraneLinSDK.setCocosPluginListener(null);
    }

    /** The payload of the next message sent to Unity under this name, waiting at most 10 s; null if none came. */
    private String unity(String method) throws InterruptedException {
        // Messages look like UNITY_CLASS.method(payload): with prefix X.sdkInitSuccess( the
        // message X.sdkInitSuccess(success) yields success.
        String prefix = MopubUnityPlugin.UNITY_CLASS + "." + method + "(";
        // At most 100 rounds of about 200 ms each, roughly 10 s.
        for (int i = 0; i < 100; i++) {
            for (; seen < UnityPlayer.messages.size(); seen++) {
                String message = UnityPlayer.messages.get(seen);
                if (message.startsWith(prefix)) {
                    // The return skips the loop's own increment, so seen is moved past the match
                    // here and the next call resumes after it.
                    seen++;
                    return message.substring(prefix.length(), message.length() - 1);
                }
            }
            idle();
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    @Test
    public void unityInitAndDeviceLoginAnswerWithTheServersSession() throws Exception {
        // Init is called twice, with and without the extra flag; exactly one sdkInitSuccess is
        // expected, and the five idles give any later init message time to show up so the loop
        // below can reject it.
        MopubUnityPlugin.init("1.0", true);
        MopubUnityPlugin.init("1.0");
        assertEquals("success", unity("sdkInitSuccess"));
        for (int i = 0; i < 5; i++) {
            idle();
        }
        List<String> messages = new ArrayList<>(UnityPlayer.messages);
        for (String later : messages.subList(seen, messages.size())) {
            assertFalse("isMO sends nothing", later.contains("sdkInit"));
        }

        MopubUnityPlugin.loginWithDevice();
        // The login token JSON must list account type 1 and equal what currentAccessToken returns.
        JSONObject token = new JSONObject(unity("sdkLoginDeviceSuccess"));
        assertEquals(1, token.getJSONObject("linkedAccount").getJSONArray("accounts").getJSONObject(0).getInt("accountType"));
        assertEquals(token.toString(), MopubUnityPlugin.currentAccessToken());
        MopubUnityPlugin.verifySessionToken(token.getString("sessionToken"));
        assertEquals("success", unity("verifySessionTokenSuccess"));
        // A changed token fails with domain code 4003 and exception "Null" on the Unity side,
        // while the Cocos test expects an empty exception for the same failure.
        MopubUnityPlugin.verifySessionToken("not-" + token.getString("sessionToken"));
        JSONObject error = new JSONObject(unity("verifySessionTokenFailed"));
        assertEquals(4003, error.getInt("domainCode"));
        assertEquals("Null", error.getString("exception"));
    }

    @Test
    public void cocosResultsReachOnlyASetListener() throws Exception {
        // Reflection reads the private static flag so the test can tell when the first init has
        // finished with no listener set.
        Field initialized = SdkInitCmd.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        Running.setStatic(SdkInitCmd.class, "initialized", false);
        MopubCocosPlugin.init("1.0");
        // the init marks itself done just before its answer, which has no listener yet
        for (int i = 0; i < 100 && !initialized.getBoolean(null); i++) {
            idle();
        }
        assertTrue(initialized.getBoolean(null));
        // Ten more idles let that first answer land; the final size check of 2 shows it never
        // reached the listener set afterwards.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        BraneLinSDK.setCocosPluginListener(new BraneLinSDK.CocosPluginListener() {
            @Override
            public void callBackToCocos(String event, String data) {
                cocos.add(event + " " + data);
            }
        });
        // Init runs again after the flag is set and must still answer sdkInitSuccess to the
        // listener now present.
        MopubCocosPlugin.init("1.0");
        MopubCocosPlugin.verifySessionToken("not-a-token");
        for (int i = 0; i < 100 && cocos.size() < 2; i++) {
            idle();
        }
        assertEquals("sdkInitSuccess success", cocos.get(0));
        assertTrue(cocos.get(1), cocos.get(1).startsWith("verifySessionTokenFailed "));
        // The listener joins event and data with one space, so the JSON payload starts after the
        // first space.
        JSONObject error = new JSONObject(cocos.get(1).substring(cocos.get(1).indexOf(' ') + 1));
        assertEquals(4003, error.getInt("domainCode"));
        assertEquals("", error.getString("exception"));
        assertEquals(2, cocos.size());
    }

    @Test
    public void playerInfoKeepsNamesAndIdsApart() throws Exception {
        // awaitEvents gathers the two playerInfoUpload events in call order; the checks make sure
        // names and ids are not swapped, e.g. characterID r1 next to characterName Hero.
        MopubUnityPlugin.logPlayerInfo("r1", "Hero", 5, "S1", "Server_1");
        MopubCocosPlugin.logPlayerInfo("r2", "Mage", 7, "S2", "Server_2");
        List<JSONObject> infos = new ArrayList<>();
        for (JSONObject event : Running.awaitEvents("playerInfoUpload", 2)) {
            infos.add(event.getJSONObject("params"));
        }
        assertEquals(2, infos.size());
        assertEquals("Hero", infos.get(0).getString("characterName"));
        assertEquals("r1", infos.get(0).getString("characterID"));
        assertEquals("Server_1", infos.get(0).getString("serverName"));
        assertEquals("S1", infos.get(0).getString("serverID"));
        assertEquals("Mage", infos.get(1).getString("characterName"));
        assertEquals("S2", infos.get(1).getString("serverID"));
    }
}
