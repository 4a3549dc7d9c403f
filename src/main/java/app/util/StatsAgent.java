/*
 * Thin static pass-throughs to MobclickAgent, so callers record custom events, with an optional
 * label, attribute map or numeric value, without referring to MobclickAgent directly.
 */
package app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class StatsAgent {
	public static void onEvent(Context context, String id, String label) {
		MobclickAgent.onEvent(context, id, label);
	}

	public static void onEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}

	public static void onEvent(Context context, String eventId,
			Map<String, String> m) {
		MobclickAgent.onEvent(context, eventId, m);
	}
	
	public static void onEventValue(Context context, String eventId,
			Map<String, String> m,int value) {
		MobclickAgent.onEventValue(context, eventId, m, value);
	}

}
