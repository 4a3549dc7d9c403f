// Stand-in for the HTTP library's request: method (0 GET, 1 POST, 2 PUT, 3 DELETE), URL and retry policy.
package netcore;

import network.RetryPolicy;

public abstract class Request<T> implements Comparable<Request<T>> {
    private final int method;
    private final String url;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();

    public Request(int method, String url, DeliveryCallback.Listener<T> listener) {
        this.method = method;
        this.url = url;
    }

    protected abstract DeliveryCallback<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(DeliveryCallback<T> response);

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
