// Stand-in for the HTTP library's retry policy: 2500 ms timeout, 1 retry unless set.
package netcore;

import neterror.RequestError;
import network.RetryPolicy;

public class DefaultRetryPolicy implements RetryPolicy {
    private int currentRetryCount;
    private int maxNumRetries = 1;

    public DefaultRetryPolicy withMaxRetries(int maxNumRetries) {
        this.maxNumRetries = maxNumRetries;
        return this;
    }

    @Override
    public int getCurrentTimeout() {
        return 2500;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(RequestError error) throws RequestError {
        currentRetryCount++;
        if (currentRetryCount > maxNumRetries) {
            throw error;
        }
    }
}
