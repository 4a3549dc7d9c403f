// Stand-in for the SDK backend's service paths: the customer-service page, unread ticket replies
// and the APK update (its notes page, the file, and update_info in the init reply).
package sdkserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ServiceRoutes {

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Customer service</title>"
            + "<script>function sendSDKInfo(info){document.getElementById('who').textContent="
            + "(info.account_id||'guest')+' / '+(info.character_name||'')+' '+(info.server_name||'');}</script></head>"
            + "<body onload=\"customer.getSDKInfo()\"><p id=\"who\"></p><input type=\"file\" accept=\"image/*\">"
            + "<button onclick=\"customer.closeView()\">Close</button></body></html>";

    private static final Map<String, Integer> unreadByAccount = new HashMap<>();
    private static String apkPath;

    static void register() {
        SdkServer.file("customer", "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8));
        SdkServer.route("api/tickets/uncomplete", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                request.require("timestamp");
                Integer unread = unreadByAccount.get(AccountRoutes.session(request.headers.get("session-token")));
                try {
                    return new JSONObject().put("uncomplete", unread == null ? 0 : unread);
                } catch (JSONException e) {
                    throw new SdkServer.Failure(1001, e.getMessage());
                }
            }
        });
    }

    static void reset() {
        unreadByAccount.clear();
        if (apkPath != null) {
            SdkServer.file(apkPath, null, null);
            SdkServer.file("apk/notes", null, null);
            apkPath = null;
        }
    }

    /** Support replied to tickets of the game account. */
    public static void addReplies(String accountId, int count) {
        synchronized (SdkServer.class) {
            Integer unread = unreadByAccount.get(accountId);
            unreadByAccount.put(accountId, (unread == null ? 0 : unread) + count);
        }
    }

    /** Publishes an APK: the init reply carries update_info until the next reset. */
    public static void publishApk(String name, byte[] bytes, boolean mandatory) throws Exception {
        synchronized (SdkServer.class) {
            String base = "http://127.0.0.1:" + SdkServer.port() + "/";
            apkPath = "apk/" + name + ".apk";
            SdkServer.file(apkPath, "application/vnd.android.package-archive", bytes);
            SdkServer.file("apk/notes", "text/html; charset=utf-8",
                    ("<html><body><p>" + name + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            CoreRoutes.onlineParams().put("update_info", new JSONObject()
                    .put("method", "DOWNLOAD")
                    .put("message_url", base + "apk/notes")
                    .put("is_mandatory", mandatory)
                    .put("download_files", new JSONArray().put(new JSONObject()
                            .put("type", "APK").put("url", base + apkPath).put("md5", md5(bytes)))));
        }
    }

    private static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
