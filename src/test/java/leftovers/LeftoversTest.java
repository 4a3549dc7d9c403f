/*
 * Small checks of standalone helpers: BinderConnection hands a binder from one thread to another
 * and only once, UiHelper.showToast skips activities that are finishing, and the last test pins
 * what DialogController.showDialog, Gson on a fresh AdRequestPayload and AppConstants.KEY_CHANNEL
 * currently do.
 */
package leftovers;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;

import app.dialog.DialogController;
import app.request.AdRequestPayload;
import app.util.UiHelper;
import com.google.gson.Gson;
import com.lorritia.zdice.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import service.BinderConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LeftoversTest {

    @Test
    public void binderConnectionHandsOverTheBinderOnce() throws Exception {
        final BinderConnection connection = new BinderConnection();
        final IBinder binder = new Binder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Delivered from another thread with a null component name; the test expects
                // takeBinder to yield this binder even if it runs before delivery.
                connection.onServiceConnected(null, binder);
            }
        }).start();
        assertSame(binder, connection.takeBinder());
        try {
            // The binder can be taken once; a second take throws IllegalStateException.
            connection.takeBinder();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void toastIsShownUnlessTheActivityIsFinishing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UiHelper.showToast(activity, "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toasts lets the null check below prove that the second call showed
        // nothing.
        ShadowToast.reset();
        activity.finish();
        UiHelper.showToast(activity, "late");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void hiddenStringsLeaveTheDialogAndPayloadUnusable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test fails if showDialog stops throwing StringIndexOutOfBoundsException.
        try {
            new DialogController(activity) {
                @Override
                public void onDialogShown() {
                }

                @Override
                public void onDialogHidden() {
                }
            }.showDialog();
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
        try {
            // Serializing a new payload with Gson is expected to throw IllegalArgumentException.
            new Gson().toJson(new AdRequestPayload());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("", AppConstants.KEY_CHANNEL);
    }
}
