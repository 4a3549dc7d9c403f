package et;

import java.util.HashMap;

import session.LoginResult;

/**
 * Hands a login result's JSON to a receiver.
 */
public class JsonBinder {

    public static void bind(JsonReceiver receiver, LoginResult source) {
        receiver.onGetData(source.toJson(), new HashMap<String, Object>());
    }
}
