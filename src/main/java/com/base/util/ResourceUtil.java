/*
 * Looks up the app's string resources by name at runtime.
 */
package com.base.util;

import android.content.Context;

public class ResourceUtil {

    public static String getResourceString(Context context, String name) {
        // Uses an empty string as the fallback.
        return getResourceString(context, name, "");
    }

    /**
     * The app's string resource of that name, or def when there is none.
     */
    public static String getResourceString(Context context, String name, String def) {
        // getIdentifier returns 0 when the host package has no string of that name, and that case
        // returns def.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? def : context.getString(id);
    }
}
