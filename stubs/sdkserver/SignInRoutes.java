// Stand-in for the SDK backend's third-party sign-in part: WeChat's "openId/get", and the checks of the
// Google, Facebook, WeChat, Oppo and Vivo methods that "login" and "link" make.
package sdkserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SignInRoutes {

    /** Openids issued, by WeChat code. */
    private static final Map<String, String> openIds = new HashMap<>();
    private static boolean openIdReachable = true;

    static void register() {
        SdkServer.route("openId/get", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                if (!openIdReachable) {
                    // the exchange fails and the server drops the connection
                    throw new IllegalStateException("openId/get unreachable");
                }
                String code = request.require("code", "timestamp").optString("code").trim();
                if (code.isEmpty()) {
                    throw new SdkServer.Failure(4001, "code is blank");
                }
                if (!openIds.containsKey(code)) {
                    openIds.put(code, "wxopen-" + (openIds.size() + 1));
                }
                try {
                    return new JSONObject().put("openid", openIds.get(code));
                } catch (JSONException e) {
                    throw new SdkServer.Failure(1001, e.getMessage());
                }
            }
        });
    }

    static void reset() {
        openIds.clear();
        openIdReachable = true;
    }

    /** While false, "openId/get" drops its connections, as a server out of reach. */
    public static void setOpenIdReachable(boolean reachable) {
        synchronized (SdkServer.class) {
            openIdReachable = reachable;
        }
    }

    /**
     * Checks a third-party auth of a login or link: its params (4001 when blank) or, for WeChat, that the
     * id is an openid issued here (5001). Other methods pass.
     */
    static void checkMethod(String method, String id, JSONObject params) throws SdkServer.Failure {
        switch (method) {
            case "GOOGLE_PLAY_GAMES_AUTH":
                require(params, "id_token");
                break;
            case "FACEBOOK_AUTH":
                require(params, "user_token");
                break;
            case "OPPO_NET_AUTH":
                require(params, "token", "ssoid");
                break;
            case "VIVO_NET_AUTH":
                require(params, "authtoken");
                break;
            case "WECHAT_AUTH":
                if (!openIds.containsValue(id)) {
                    throw new SdkServer.Failure(5001, "unknown openid");
                }
                break;
            default:
                break;
        }
    }

    private static void require(JSONObject params, String... keys) throws SdkServer.Failure {
        for (String key : keys) {
            if (params.optString(key).trim().isEmpty()) {
                throw new SdkServer.Failure(4001, "blank " + key);
            }
        }
    }
}
