// Stand-in for the SDK backend's init and analytics intake: online parameters ("get") and the
// event post/time paths of JMData.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CoreRoutes {

    private static JSONObject onlineParams;
    private static final List<JSONObject> events = new ArrayList<>();

    static void register() {
        reset();
        SdkServer.route("get", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                JSONObject body = request.require("device_info", "sdk_info", "package_info", "pub_info", "timestamp");
                try {
                    JSONObject data = new JSONObject(onlineParams.toString());
                    data.put("region", body.getJSONObject("device_info").optString("country"));
                    return data;
                } catch (JSONException e) {
                    throw new SdkServer.Failure(1001, e.getMessage());
                }
            }
        });
        SdkServer.route("jmdata/post", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                JSONObject body = request.require("app_name", "game_id", "puid", "events");
                try {
                    JSONArray sent = body.getJSONArray("events");
                    if (sent.length() == 0) {
                        throw new SdkServer.Failure(1001, "no events");
                    }
                    for (int i = 0; i < sent.length(); i++) {
                        events.add(sent.getJSONObject(i).put("puid", body.getString("puid")));
                    }
                    return new JSONObject().put("count", sent.length());
                } catch (JSONException e) {
                    throw new SdkServer.Failure(1001, e.getMessage());
                }
            }
        });
        SdkServer.route("jmdata/time", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                try {
                    return new JSONObject().put("time", System.currentTimeMillis());
                } catch (JSONException e) {
                    throw new SdkServer.Failure(1001, e.getMessage());
                }
            }
        });
    }

    static void reset() {
        events.clear();
        try {
            String base = "http://127.0.0.1:" + SdkServer.port() + "/";
            onlineParams = new JSONObject()
                    .put("open_params", new JSONObject()
                            .put("social", new JSONObject().put("addChatGroupUrl", base + "chatgroup"))
                            .put("askRating", new JSONObject().put("isEnableRating", "true").put("rating_pgk", ""))
                            .put("customer_system_enable", true));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject onlineParams() {
        return onlineParams;
    }

    public static List<JSONObject> events() {
        synchronized (SdkServer.class) {
            return new ArrayList<>(events);
        }
    }
}
