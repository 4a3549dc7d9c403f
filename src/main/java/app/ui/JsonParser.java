/*
 * Keeps a JSON string and parses it into a new JSONObject on every parseJson call, throwing
 * JSONException on malformed text.
 */
package app.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析器
 */
public class JsonParser {

    private String json;

    public JsonParser(String json) {
        this.json = json;
    }

    /** 解析json */
    public JSONObject parseJson() throws JSONException {
         return new JSONObject(json);
    }
}
