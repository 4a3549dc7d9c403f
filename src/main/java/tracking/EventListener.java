/*
 * Contract for analytics events in four shapes: name only, with a label, with string attributes,
 * or with attributes plus an int value.
 */
package tracking;

import android.content.Context;

import java.util.Map;

public interface EventListener {
    void onEvent(Context context, String event);

    void onEvent(Context context, String event, String label);

    void onEvent(Context context, String event, Map<String, String> map);

    void onEventValue(Context context, String event, Map<String, String> map, int value);
}
