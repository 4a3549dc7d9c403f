// Stand-in for the LansaNia ad SDK's JSON helper.
package com.lansania.common.util;

import org.json.JSONObject;

import java.util.Map;

public class Json {

    public static String mapToJsonString(Map map) {
        return new JSONObject(map).toString();
    }
}
