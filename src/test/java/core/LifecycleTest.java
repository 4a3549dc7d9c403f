/*
 * Runs the game screen through each lifecycle step and checks the SDK's log tag for the matching
 * callback name. sdkLog keeps each message only up to and including its first colon, so the test
 * matches step names and ignores the rest of the message.
 */
package core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.lorritia.zdice.UnityPlayerActivity;
import com.mopub.MopubUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Pause/resume, configuration change, results, back press, stop and destroy: the game screen's base hands each step to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private static List<String> sdkLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BranelinSDK")) {
            // For a message with no colon, indexOf returns -1 and the kept prefix is empty.
            lines.add(item.msg.substring(0, item.msg.indexOf(':') + 1));
        }
        return lines;
    }

    @Test
    public void theGameScreenForwardsItsLifecycle() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity screen = controller.get();
        // Setup registers the screen as the plugin's activity context.
        assertSame(screen, MopubUnityPlugin.getActivityContext());

        // Clears the log written during setup, so only the steps below are checked.
        ShadowLog.clear();
        controller.pause().resume();
        controller.configurationChange(new Configuration());
        Intent request = new Intent("pick");
        screen.startActivityForResult(request, 7);
        // receiveResult delivers the result to the screen's onActivityResult for the request
        // started just above.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
        screen.onBackPressed();
        controller.stop().destroy();

        List<String> log = sdkLog();
        String[] forwarded = {"onActivityPause:", "onActivityResume:", "onConfigurationChanged:",
                "onActivityResult:", "onActivityBackPressed:", "onActivityStop:", "onActivityDestroy:"};
        for (String step : forwarded) {
            // Only checks that each step is present, not their order or count.
            assertTrue(step + " in " + log, log.contains(step));
        }
    }
}
