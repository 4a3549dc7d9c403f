/*
 * Implements every callback the invite and prevention tests use, keeping whatever arrives in one
 * volatile value: a result, a list, an id-card info, an error, "success" for argument-less
 * successes, or event(data) from Cocos. Callbacks may be delivered on another thread while await
 * polls on the test thread, which volatile makes visible. A second callback overwrites the first.
 */
package invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.BraneLinSDK;
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKFetchInviteeListCallback;
import com.branelin.authcore.invite.BranelinSDKUploadInviteCodeCallback;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.addiction.BranelinSDKFetchIdCardInfoCallback;
import com.branelin.sdk.addiction.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.addiction.BranelinSDKIdCardInfo;
import com.branelin.sdk.addiction.BranelinSDKVerifyIdCardCallback;

import java.util.List;

/** One callback for the invite, id card and exit calls, the Cocos engine's too: keeps what came back, the value or the error. */
@SuppressWarnings("rawtypes")
class Result implements BranelinSDKCallback, BranelinSDKCreateInviteCodeCallback, BranelinSDKUploadInviteCodeCallback,
        BranelinSDKFetchInviteeListCallback, BranelinSDKVerifyIdCardCallback, BranelinSDKFetchIdCardInfoCallback,
        BranelinSDKFetchPaidAmountCallback, BraneLinSDK.CocosPluginListener {

    /**
     * Null means no callback yet, so a success(null) is indistinguishable from none and fails
     * await.
     */
    private volatile Object value;

    public void success(Object result) {
        value = result;
    }

    public void failure(BranelinSDKError error) {
        value = error;
    }

    public void onSuccess(String result) {
        value = result;
    }

    public void onSuccess(List<String> inviteeList) {
        value = inviteeList;
    }

    /**
     * A fixed text, so a success without a value still counts as a callback.
     */
    public void onSuccess() {
        value = "success";
    }

    public void onSuccess(BranelinSDKIdCardInfo idCardInfo) {
        value = idCardInfo;
    }

    public void onFail(BranelinSDKError error) {
        value = error;
    }

    public void callBackToCocos(String event, String data) {
        value = event + "(" + data + ")";
    }

    /** Runs posted work until the callback came (at most 10 s). */
    Object await() throws InterruptedException {
        // Idles before and after the sleep, so work a background thread posts during the sleep
        // runs in the same round.
        for (int i = 0; i < 100 && value == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", value);
        return value;
    }

    void assertError(int clientCode, int domainCode) throws InterruptedException {
        // Awaits first; the message shows the actual value when it is not an error.
        assertTrue(String.valueOf(await()), value instanceof BranelinSDKError);
        assertEquals(clientCode, ((BranelinSDKError) value).getClientCode());
        assertEquals(domainCode, ((BranelinSDKError) value).getDomainCode());
    }
}
