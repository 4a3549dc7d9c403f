/*
 * Callback that receives a JSON object plus a map of extra hints.
 */
package session;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fills itself from a JSON object.
 */
public interface JsonReceiver {
    void onGetData(JSONObject root, Map<String, Object> hints);
}
