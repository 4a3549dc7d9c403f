// Stand-in for the SDK backend's payment part: catalog, orders opened by getPaymentMethods,
// payment params, receipt validation (unpaid, 1022, until a test marks the order paid), consume,
// subscriptions and the purchased item lists.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaymentRoutes {

    private static final long SUBSCRIPTION_MS = 30L * 24 * 60 * 60 * 1000;

    /** An order: its account, item, the game's order id and consume state. */
    private static class Order {
        String gameOrderId;
        String account;
        String cpOrderId;
        JSONObject item;
        long purchaseTime;
        long consumeTime;
        int consumeState;
    }

    private static final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    private static final List<String> methodTypes = new ArrayList<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, Order> payments = new HashMap<>();
    private static final Set<String> paidCpOrders = new HashSet<>();
    private static int counter;

    static void register() {
        reset();
        SdkServer.route("getCatalog", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                return data("items", new JSONArray(catalog.values()));
            }
        });
        SdkServer.route("getPaymentMethods", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                JSONObject body = request.require("cp_order_id", "item", "character_info", "timestamp");
                Order order = new Order();
                order.account = account(request);
                order.cpOrderId = body.optString("cp_order_id");
                order.item = catalog.get(body.optJSONObject("item") == null ? null : body.optJSONObject("item").optString("id"));
                if (order.item == null) {
                    throw new SdkServer.Failure(1, "unknown item");
                }
                order.gameOrderId = "GO" + (++counter);
                order.purchaseTime = System.currentTimeMillis();
                orders.put(order.gameOrderId, order);
                try {
                    JSONArray methods = new JSONArray();
                    for (int i = 0; i < methodTypes.size(); i++) {
                        String type = methodTypes.get(i);
                        JSONObject params = new JSONObject().put("payload", order.gameOrderId);
                        if (type.equals("WEB")) {
                            params.put("url", "http://127.0.0.1:" + SdkServer.port() + "/pay/" + order.gameOrderId);
                        } else if (type.equals("GOOGLE_PLAY_STORE")) {
                            params.put("store_item_id", order.item.getString("id"))
                                    .put("pay_app_package_name", "com.android.vending");
                        }
                        methods.put(new JSONObject().put("display_name", type)
                                .put("currency", order.item.getString("currency"))
                                .put("price", order.item.getInt("price"))
                                .put("formatted_price", order.item.getString("formatted_price"))
                                .put("sn", i)
                                .put("action", new JSONObject().put("type", type).put("params", params)));
                    }
                    return data("game_order_id", order.gameOrderId).put("payment_methods", methods);
                } catch (Exception e) {
                    throw new SdkServer.Failure(1001, e.getMessage());
                }
            }
        });
        SdkServer.route("getPaymentParams", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                JSONObject body = request.require("game_order_id", "payment_method_payload", "store_info", "timestamp");
                Order order = orders.get(body.optString("payment_method_payload"));
                if (order == null) {
                    throw new SdkServer.Failure(1, "unknown order");
                }
                String paymentId = "PAY" + (++counter);
                payments.put(paymentId, order);
                try {
                    // The sign here is a Java string hash code in hex, not the keyed signature
                    // WeChat Pay requires.
                    JSONObject payInfo = new JSONObject().put("appid", "local-wechat").put("partnerid", "local-partner")
                            .put("prepayid", "prepay-" + paymentId).put("package", "Sign=WXPay")
                            .put("noncestr", Integer.toHexString(counter)).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("sign", Integer.toHexString(paymentId.hashCode()));
                    return data("payment_id", paymentId).put("pay_info", payInfo.toString())
                            .put("amount", order.item.getInt("price"))
                            .put("product_name", order.item.getString("display_name"))
                            .put("order_amount", String.valueOf(order.item.getInt("price")))
                            .put("vivo_signature", Integer.toHexString(payInfo.toString().hashCode()));
                } catch (JSONException e) {
                    throw new SdkServer.Failure(1001, e.getMessage());
                }
            }
        });
        SdkServer.route("validateGooglePlayReceipt", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                // data_signature must be present but is never checked, whereas Google Play signs
                // purchase data with the app's key so it can be verified.
                JSONObject body = request.require("purchase_data", "data_signature", "timestamp");
                return validate(orders.get(receiptOrderId(body.optString("purchase_data"))));
            }
        });
        SdkServer.Route byPaymentId = new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                return validate(payments.get(request.require("payment_id", "timestamp").optString("payment_id")));
            }
        };
        SdkServer.route("validateAliPayResult", byPaymentId);
        SdkServer.route("validateWechatPayResult", byPaymentId);
        SdkServer.route("validateVivoPayResult", byPaymentId);
        SdkServer.route("consume", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                Order order = orders.get(request.require("game_order_id", "timestamp").optString("game_order_id"));
                if (order == null || !paid(order)) {
                    throw new SdkServer.Failure(1, "no paid order");
                }
                if (order.consumeState == 0) {
                    order.consumeState = 1;
                    order.consumeTime = System.currentTimeMillis();
                }
                return new JSONObject();
            }
        });
        SdkServer.route("querySubscriptionByReceipt", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                JSONObject body = request.require("receipt", "payment_method", "timestamp");
                Order order = orders.get(receiptOrderId(body.optString("receipt")));
                if (order == null || !paid(order) || !subscription(order)) {
                    throw new SdkServer.Failure(1, "no paid subscription");
                }
                return data("subscription", item(order));
            }
        });
        SdkServer.route("getPurchasedItems", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Request request) throws SdkServer.Failure {
                String account = account(request);
                JSONArray items = new JSONArray();
                JSONArray subscriptions = new JSONArray();
                for (Order order : orders.values()) {
                    if (order.account.equals(account) && paid(order)) {
                        (subscription(order) ? subscriptions : items).put(item(order));
                    }
                }
                return data("items", items, "subscriptions", subscriptions);
            }
        });
    }

    static void reset() {
        catalog.clear();
        methodTypes.clear();
        methodTypes.add("GOOGLE_PLAY_STORE");
        orders.clear();
        payments.clear();
        paidCpOrders.clear();
    }

    /** Test call: a catalog item; type "1" in-app, "2" subscription. */
    public static void addCatalogItem(String id, String displayName, int price, String currency, String type) {
        synchronized (SdkServer.class) {
            try {
                catalog.put(id, new JSONObject().put("id", id).put("display_name", displayName).put("price", price)
                        .put("currency", currency).put("formatted_price", currency + " " + price / 100 + "." + String.format("%02d", price % 100))
                        .put("type", type));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Test call: the method types getPaymentMethods offers, in order. */
    public static void setPaymentMethods(String... types) {
        synchronized (SdkServer.class) {
            methodTypes.clear();
            methodTypes.addAll(Arrays.asList(types));
        }
    }

    /** Test call: every order of this cp order id, also later ones, counts as paid. */
    public static void markPaid(String cpOrderId) {
        synchronized (SdkServer.class) {
            paidCpOrders.add(cpOrderId);
        }
    }

    /** Test call: the latest order of this cp order id: game_order_id, paid, consume_state; null if none. */
    public static JSONObject order(String cpOrderId) {
        synchronized (SdkServer.class) {
            JSONObject found = null;
            for (Order order : orders.values()) {
                if (order.cpOrderId.equals(cpOrderId)) {
                    try {
                        found = new JSONObject().put("game_order_id", order.gameOrderId).put("paid", paid(order))
                                .put("consume_state", order.consumeState);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return found;
        }
    }

    /** The catalog prices of the paid orders of the account, summed (paidAmountQuery, InviteRoutes). */
    static long paidAmount(String account) {
        long amount = 0;
        for (Order order : orders.values()) {
            if (order.account.equals(account) && paid(order)) {
                amount += order.item.optLong("price");
            }
        }
        return amount;
    }

    private static boolean paid(Order order) {
        return paidCpOrders.contains(order.cpOrderId);
    }

    private static boolean subscription(Order order) {
        return "2".equals(order.item.optString("type"));
    }

    private static JSONObject validate(Order order) throws SdkServer.Failure {
        if (order == null) {
            throw new SdkServer.Failure(1, "unknown order");
        }
        if (!paid(order)) {
            throw new SdkServer.Failure(1022, "unpaid");
        }
        return new JSONObject();
    }

    /** The game order id a Google purchase carries as its obfuscated account id. */
    private static String receiptOrderId(String purchaseData) {
        try {
            return new JSONObject(purchaseData).optString("obfuscatedAccountId");
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject item(Order order) throws SdkServer.Failure {
        try {
            JSONObject item = new JSONObject().put("item_id", order.item.getString("id")).put("game_order_id", order.gameOrderId);
            if (subscription(order)) {
                long invalid = order.purchaseTime + SUBSCRIPTION_MS;
                return item.put("valid_time", order.purchaseTime).put("invalid_time", invalid)
                        .put("state", System.currentTimeMillis() < invalid ? 1 : 0);
            }
            return item.put("purchase_time", order.purchaseTime).put("consume_time", order.consumeTime)
                    .put("consume_state", order.consumeState);
        } catch (JSONException e) {
            throw new SdkServer.Failure(1001, e.getMessage());
        }
    }

    /** The account the session token names; no live session gives state 1. */
    private static String account(SdkServer.Request request) throws SdkServer.Failure {
        try {
            return AccountRoutes.session(request.headers.get("session-token"));
        } catch (SdkServer.Failure e) {
            throw new SdkServer.Failure(1, "no valid token");
        }
    }

    /** A reply's data from keys and values in turn. */
    private static JSONObject data(Object... pairs) throws SdkServer.Failure {
        try {
            JSONObject data = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                data.put((String) pairs[i], pairs[i + 1]);
            }
            return data;
        } catch (JSONException e) {
            throw new SdkServer.Failure(1001, e.getMessage());
        }
    }
}
