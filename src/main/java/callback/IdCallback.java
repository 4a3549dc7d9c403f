/*
 * Callback that receives a single string, named referrer, through onIdReceived.
 */
package callback;

public interface IdCallback {
    void onIdReceived(String referrer);
}
