package network;

import neterror.RequestError;

public interface RetryPolicy {

    /**
     * Returns the current request timeout.
     */
    int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    int getCurrentRetryCount();

    void retry(RequestError error) throws RequestError;
}
