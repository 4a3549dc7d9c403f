// Stand-in for the SDK backend's accounts: login, link, logout, session token check, and the
// email/SMS codes it "sends" (kept in an outbox that tests read) and email password reset.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountRoutes {

    private static final SecureRandom random = new SecureRandom();

    /** Game account id → its links, each {type, id, nickname}. */
    private static final Map<String, JSONArray> accounts = new HashMap<>();
    /** "type|id" → game account id. */
    private static final Map<String, String> links = new HashMap<>();
    /** Email → password hash. */
    private static final Map<String, String> passwords = new HashMap<>();
    /** Address (email or phone) → the last code sent to it. */
    private static final Map<String, String> outbox = new HashMap<>();
    /** Live session token → game account id. */
    private static final Map<String, String> sessions = new HashMap<>();
    /** Game account id → the last relogin token issued to it. */
    private static final Map<String, String> reloginTokens = new HashMap<>();
    /** "type|id" whose next non-relogin login asks for a relogin (5005). */
    private static final Set<String> expired = new HashSet<>();
    /** Every login request: {type, id, method, create_account, code}. */
    private static final List<JSONObject> logins = new ArrayList<>();

    static void register() {
        SdkServer.route("login", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                JSONObject body = request.require("link_account", "timestamp", "create_account");
                JSONObject link = body.optJSONObject("link_account");
                JSONObject seen = new JSONObject();
                logins.add(seen);
                try {
                    seen.put("type", link.optString("type")).put("id", link.optString("id"))
                            .put("method", method(link)).put("create_account", body.optInt("create_account"));
                    String key = key(link);
                    if (expired.remove(key) && !"RELOGIN_AUTH".equals(method(link))) {
                        throw new SdkServer.Failure(5005, "relogin required");
                    }
                    String accountId = links.get(key);
                    check(link, accountId);
                    if (accountId == null) {
                        if (body.optInt("create_account") != 1) {
                            throw new SdkServer.Failure(4004, "no account for " + key);
                        }
                        accountId = String.valueOf(100000 + accounts.size());
                        accounts.put(accountId, new JSONArray());
                        addLink(accountId, link);
                    }
                    String session = UUID.randomUUID().toString();
                    String relogin = UUID.randomUUID().toString();
                    sessions.put(session, accountId);
                    reloginTokens.put(accountId, relogin);
                    return new JSONObject()
                            .put("game_account_id", accountId)
                            .put("session_token", session)
                            .put("last_login_time", System.currentTimeMillis() / 1000)
                            .put("link_accounts", new JSONArray(accounts.get(accountId).toString()))
                            .put("relogin_info", new JSONObject().put("type", link.optString("type"))
                                    .put("id", link.optString("id")).put("relogin_token", relogin));
                } catch (SdkServer.Failure f) {
                    put(seen, "code", f.code);
                    throw f;
                } catch (JSONException e) {
                    throw new SdkServer.Failure(1001, e.getMessage());
                }
            }
        });
        SdkServer.route("link", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                JSONObject link = request.require("linked_account", "timestamp").optJSONObject("linked_account");
                String accountId = session(request.headers.get("session-token"));
                String owner = links.get(key(link));
                check(link, owner);
                if (owner != null && !owner.equals(accountId)) {
                    throw new SdkServer.Failure(4005, "linked to another account");
                }
                if (owner == null) {
                    addLink(accountId, link);
                }
                return new JSONObject();
            }
        });
        SdkServer.route("logout", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                String token = request.headers.get("session-token");
                session(token);
                sessions.remove(token);
                return new JSONObject();
            }
        });
        SdkServer.route("token/verify", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                session(request.query.get("token"));
                return new JSONObject();
            }
        });
        SdkServer.route("emailAuthCode/send", new CodeRoute("email"));
        SdkServer.route("mobileAuthCode/send", new CodeRoute("mobile"));
        SdkServer.route("emailPassword/reset", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                JSONObject body = request.require("email", "new_password", "code", "timestamp");
                String email = body.optString("email");
                useCode(email, body.optString("code"));
                if (!links.containsKey("EMAIL|" + email)) {
                    throw new SdkServer.Failure(4004, "no account for " + email);
                }
                passwords.put(email, body.optString("new_password"));
                return new JSONObject();
            }
        });
    }

    static void reset() {
        accounts.clear();
        links.clear();
        passwords.clear();
        outbox.clear();
        sessions.clear();
        reloginTokens.clear();
        expired.clear();
        logins.clear();
    }

    /** Sends a new 6-digit code to the address in the body's key. */
    private static class CodeRoute implements SdkServer.Route {
        private final String field;

        CodeRoute(String field) {
            this.field = field;
        }

        @Override
        public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
            String address = request.require(field, "timestamp").optString(field).trim();
            if (address.isEmpty()) {
                throw new SdkServer.Failure(4001, field + " is blank");
            }
            outbox.put(address, String.format("%06d", random.nextInt(1000000)));
            return new JSONObject();
        }
    }

    private static String method(JSONObject link) {
        JSONObject auth = link.optJSONObject("auth");
        return auth == null ? "" : auth.optString("method");
    }

    private static JSONObject params(JSONObject link) {
        JSONObject auth = link.optJSONObject("auth");
        JSONObject params = auth == null ? null : auth.optJSONObject("params");
        return params == null ? new JSONObject() : params;
    }

    private static String key(JSONObject link) throws SdkServer.Failure {
        if (link == null || link.optString("type").isEmpty() || link.optString("id").trim().isEmpty()) {
            throw new SdkServer.Failure(4001, "type or id is blank");
        }
        return link.optString("type") + "|" + link.optString("id");
    }

    /** Checks the credential of a link against what this server issued or stored. */
    private static void check(JSONObject link, String accountId) throws SdkServer.Failure {
        JSONObject params = params(link);
        String id = link.optString("id");
        switch (method(link)) {
            case "MOBILE_AUTH":
                useCode(id, params.optString("code"));
                break;
            case "EMAIL_CODE_AUTH":
                useCode(id, params.optString("code"));
                if (params.has("password")) {
                    passwords.put(id, params.optString("password"));
                }
                break;
            case "EMAIL_PASSWORD_AUTH":
                if (accountId != null && !params.optString("password").equals(passwords.get(id))) {
                    throw new SdkServer.Failure(4002, "wrong password");
                }
                break;
            case "RELOGIN_AUTH":
                if (accountId == null || !params.optString("relogin_token").equals(reloginTokens.get(accountId))) {
                    throw new SdkServer.Failure(4002, "wrong relogin token");
                }
                break;
            default:
                SignInRoutes.checkMethod(method(link), id, params);
                break;
        }
    }

    private static void useCode(String address, String code) throws SdkServer.Failure {
        if (code.isEmpty() || !code.equals(outbox.get(address))) {
            throw new SdkServer.Failure(4002, "wrong code");
        }
        outbox.remove(address);
    }

    static String session(String token) throws SdkServer.Failure {
        String accountId = token == null ? null : sessions.get(token);
        if (accountId == null) {
            throw new SdkServer.Failure(4003, "unknown session");
        }
        return accountId;
    }

    private static void addLink(String accountId, JSONObject link) throws SdkServer.Failure {
        try {
            accounts.get(accountId).put(new JSONObject().put("type", link.optString("type"))
                    .put("id", link.optString("id")).put("nickname", params(link).optString("nickname")));
            links.put(key(link), accountId);
        } catch (JSONException e) {
            throw new SdkServer.Failure(1001, e.getMessage());
        }
    }

    private static void put(JSONObject object, String key, int value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code sent to the address, or null. */
    public static String outbox(String address) {
        synchronized (SdkServer.class) {
            return outbox.get(address);
        }
    }

    /** The game account linked to (type, id), or null. */
    public static String accountOf(String type, String id) {
        synchronized (SdkServer.class) {
            return links.get(type + "|" + id);
        }
    }

    /** The next non-relogin login of (type, id) answers 5005. */
    public static void expire(String type, String id) {
        synchronized (SdkServer.class) {
            expired.add(type + "|" + id);
        }
    }

    /** Login requests seen, in order, with the state code of refused ones. */
    public static List<JSONObject> logins() {
        synchronized (SdkServer.class) {
            return new ArrayList<>(logins);
        }
    }
}
