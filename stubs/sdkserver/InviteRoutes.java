// Stand-in for the SDK backend's invite codes and addiction prevention: invite codes and invitees,
// ID card check and query, paid amount and online time, per signed-in account.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteRoutes {

    private static final Map<String, String> codeOwners = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, List<String>> invitees = new HashMap<>();
    private static final Map<String, String> invitors = new HashMap<>();
    private static final Map<String, String> idCards = new HashMap<>();
    private static final Map<String, Long> onlineTimes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void register() {
        SdkServer.Route route = new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                try {
                    return answerPath(request, AccountRoutes.session(request.headers.get("session-token")));
                } catch (JSONException e) {
                    throw new SdkServer.Failure(1001, e.getMessage());
                }
            }
        };
        for (String path : new String[]{"inviteCode/create", "inviteCode/upload", "invitee/list", "identifyQuery",
                "idCardIdentify", "paidAmountQuery", "heartBeat"}) {
            SdkServer.route(path, route);
        }
    }

    static void reset() {
        codeOwners.clear();
        codes.clear();
        invitees.clear();
        invitors.clear();
        idCards.clear();
        onlineTimes.clear();
    }

    private static JSONObject answerPath(SdkServer.Request request, String account) throws SdkServer.Failure, JSONException {
        JSONObject data = new JSONObject();
        switch (request.path) {
            case "inviteCode/create":
                return data.put("code", codeOf(account));
            case "inviteCode/upload": {
                String invitor = codeOwners.get(request.require("code", "timestamp").getString("code"));
                if (invitor == null) {
                    throw new SdkServer.Failure(6001, "unknown invite code");
                } else if (invitor.equals(account)) {
                    throw new SdkServer.Failure(6002, "own invite code");
                } else if (invitors.containsKey(account)) {
                    throw new SdkServer.Failure(6003, "invite code already uploaded");
                }
                invitors.put(account, invitor);
                invitees.get(invitor).add(account);
                return data.put("invitor_game_account_id", invitor);
            }
            case "invitee/list": {
                JSONArray list = new JSONArray();
                if (invitees.containsKey(account)) {
                    for (String invitee : invitees.get(account)) {
                        list.put(new JSONObject().put("invitee_game_account_id", invitee));
                    }
                }
                return data.put("invitee_list", list);
            }
            case "idCardIdentify": {
                JSONObject body = request.require("id_card_num", "real_name", "timestamp");
                String number = body.getString("id_card_num");
                // Only the shape is tested, 17 digits then a digit or X; the GB 11643 check digit
                // is not computed.
                if (!number.matches("[0-9]{17}[0-9X]") || body.getString("real_name").trim().isEmpty()) {
                    throw new SdkServer.Failure(6101, "bad id card number or name");
                }
                idCards.put(account, number);
                return data;
            }
            case "identifyQuery": {
                String number = idCards.get(account);
                if (number == null) {
                    throw new SdkServer.Failure(6102, "no verified id card");
                }
                return data.put("birthday", number.substring(6, 10) + "-" + number.substring(10, 12) + "-" + number.substring(12, 14));
            }
            case "paidAmountQuery":
                return data.put("paid_amount", String.valueOf(PaymentRoutes.paidAmount(account)));
            default: { // heartBeat
                long accumulate = request.require("accumulate", "timestamp").getLong("accumulate");
                Long total = onlineTimes.get(account);
                total = (total == null ? 0 : total) + accumulate;
                onlineTimes.put(account, total);
                return data.put("total_time", total);
            }
        }
    }

    /** The account's invite code, made on the first call. */
    private static String codeOf(String account) {
        String code = codes.get(account);
        while (code == null) {
            String made = Long.toString((random.nextLong() >>> 1) % 2821109907456L, 36).toUpperCase();
            if (!codeOwners.containsKey(made)) {
                code = made;
                codeOwners.put(code, account);
                codes.put(account, code);
                invitees.put(account, new ArrayList<String>());
            }
        }
        return code;
    }
}
