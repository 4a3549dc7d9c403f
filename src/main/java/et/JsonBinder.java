package et;

import java.util.HashMap;

import session.LoginResult2;

/**
 * Hands a login result's JSON to a receiver.
 */
public class JsonBinder {

    public static void bind(JsonReceiver receiver, LoginResult2 source) {
        receiver.onGetData(source.toJson(), new HashMap<String, Object>());
    }
}
