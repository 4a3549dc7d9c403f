/*
 * Feeds a receiver a copy of the result's JSON together with an empty, mutable hints map.
 */
package session;

import java.util.HashMap;

/**
 * Hands a login result's JSON to a receiver.
 */
public class JsonBinder {

    public static void bind(JsonReceiver receiver, LoginResult source) {
        receiver.onGetData(source.toJson(), new HashMap<String, Object>());
    }
}
