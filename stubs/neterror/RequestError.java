// Stand-in for the HTTP library's request error: a failed fetch, with its cause.
package neterror;

public class RequestError extends Exception {
    public RequestError(Throwable cause) {
        super(cause);
    }
}
