/*
 * Flattens the top level of a JSON object into a map of strings.
 */
package com.base.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {

    /**
     * Top-level keys of a JSON object text with their values as text; null or bad text gives an
     * empty map.
     */
    public static Map<String, String> parseKeyAndValueToMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (StringUtil.isBlank(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A nested object or array comes back as its JSON text, so only the top level is
                // split into entries.
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            LogUtil.e("parseKeyAndValueToMap error:" + e.getMessage());
        }
        return map;
    }
}
