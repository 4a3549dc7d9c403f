// Stand-in for the HTTP library's parsed reply type; nothing reads its members.
package netcore;

public class DeliveryCallback<T> {
    public interface Listener<T> {
    }
}
