/*
 * Measures how long a page takes to show. recordPage stamps the elapsed-realtime start for each
 * page name. finishPage removes that stamp and reports the milliseconds as the event value; a
 * finish without a prior record reports nothing.
 */
package launcher;

import android.app.Activity;
import android.os.SystemClock;

import app.util.StatsAgent;

import java.util.HashMap;
import java.util.Map;

public class LauncherHelper {
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void recordPage(Activity activity, String page) {
        startTimes.put(page, SystemClock.elapsedRealtime());
    }

    // Reports the time the page took to show, once
    public static void finishPage(Activity activity, String page) {
        Long startTime = startTimes.remove(page);
        if (startTime != null) {
            StatsAgent.onEventValue(activity, page, null, (int) (SystemClock.elapsedRealtime() - startTime));
        }
    }
}
