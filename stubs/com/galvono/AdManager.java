// Stand-in for the LansaNia ad SDK's ad queue: nothing is ever loaded, so it only keeps each
// unit's last status.
package com.galvono;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    public static String ruleName;
    public static String roadName;
    public static String adModelName;
    public static long batchLoadStartTime;

    private static final Map<String, AdStatus> statuses = new HashMap<>();

    public static void init(Context context) {
        batchLoadStartTime = System.currentTimeMillis();
    }

    /** No ad is loaded, so no unit has an entrance. */
    public static String getAdEntrance(String unit) {
        return null;
    }

    /** No ad is loaded, so no unit has a price. */
    public static Object getPlacementPrice(String unit) {
        return null;
    }

    public static synchronized Map<?, ?> getCacheStatus(String unit, String entrance, String type) {
        Map<String, String> status = new HashMap<>();
        AdStatus last = statuses.get(unit);
        status.put("status", last == null ? null : last.name());
        return status;
    }

    public static synchronized void modifyAdsQueue(String unit, AdStatus status, String placementId) {
        statuses.put(unit, status);
    }
}
