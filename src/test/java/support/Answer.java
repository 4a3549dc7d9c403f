package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;

/** What a callback got: a value or an error. */
public class Answer<T> implements BranelinSDKCallback<T> {
    public volatile T value;
    public volatile BranelinSDKError error;
    public volatile boolean done;

    public void success(T result) {
        value = result;
        done = true;
    }

    public void failure(BranelinSDKError e) {
        error = e;
        done = true;
    }

    /** Runs posted work until the answer came (at most 10 s). */
    public Answer<T> await() throws InterruptedException {
        for (int i = 0; i < 1000 && !done; i++) {
            Running.idle();
            Thread.sleep(10);
        }
        Running.idle();
        assertTrue("no answer", done);
        return this;
    }

    /** The answer is a failure with these client and domain codes. */
    public void assertFails(int clientCode, int domainCode) {
        assertNotNull("expected a failure, got " + value, error);
        assertEquals(error.toString(), clientCode, error.getClientCode());
        assertEquals(error.toString(), domainCode, error.getDomainCode());
    }

    /** The answer is a failure with this client code and message. */
    public void assertFails(int clientCode, String message) {
        assertNotNull("expected a failure, got " + value, error);
        assertEquals(error.toString(), clientCode, error.getClientCode());
        assertEquals(error.toString(), message, error.getClientMessage());
    }
}
