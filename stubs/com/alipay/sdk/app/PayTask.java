// Stand-in for AliPay's PayTask: answers "6001" (cancelled) unless a test called answerPaidOnce(),
// then "9000" with a made trade number in the result.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paidOnce;
    private static int trades;

    public PayTask(Activity activity) {
    }

    /** The next payment is paid. */
    public static synchronized void answerPaidOnce() {
        paidOnce = true;
    }

    /**
     * orderInfo and showLoading are ignored and no memo key is set; AliPay's payV2 runs its
     * payment flow for the order and also answers memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            if (!paidOnce) {
                result.put("resultStatus", "6001");
                return result;
            }
            paidOnce = false;
            trades++;
        }
        try {
            JSONObject response = new JSONObject().put("trade_no", "ali-trade-" + trades + "-" + System.currentTimeMillis());
            result.put("resultStatus", "9000");
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
