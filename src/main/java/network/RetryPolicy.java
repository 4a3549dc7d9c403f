package network;

import com.android.volley.VolleyError;

public interface RetryPolicy {

    /**
     * Returns the current request timeout.
     */
    int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    int getCurrentRetryCount();

    void retry(VolleyError error) throws VolleyError;
}
