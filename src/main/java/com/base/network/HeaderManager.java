/*
 * Holds one process-wide map of common request headers on a single instance: init fills it from
 * the host app's package data and the game id, putHeader and removeHeader change it later, and
 * getHeadersMap hands out a copy. Every access to the map goes through synchronized methods, and
 * callers never hold the live map.
 */
package com.base.network;

import android.content.Context;

import config.PackageInfoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Common HTTP headers of every SDK request.
 */
public class HeaderManager {

    private static final HeaderManager instance = new HeaderManager();

    private final Map<String, String> headers = new HashMap<>();

    public static HeaderManager getInstance() {
        return instance;
    }

    public void init(Context context, String gameId) {
        // A null gameId leaves any game_id header already set in place instead of removing it.
        if (gameId != null) {
            putHeader("game_id", gameId);
        }
        putHeader("package_name", context.getPackageName());
        putHeader("version_code", PackageInfoManager.getInstance().getPackageInfo(context).optString("version_code", "0"));
        putHeader("platform", "android");
    }

    /**
     * A null value removes the header; header values must be ASCII, so other text is URL-encoded.
     */
    public synchronized void putHeader(String key, String value) {
        if (value == null) {
            headers.remove(key);
            return;
        }
        // For example, "José" has a non-ASCII letter and is stored as "Jos%C3%A9", while an
        // all-ASCII value, spaces included, is kept unchanged.
        if (!value.matches("\\p{ASCII}*")) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        headers.put(key, value);
    }

    public synchronized void removeHeader(String key) {
        headers.remove(key);
    }

    public synchronized Map<String, String> getHeadersMap() {
        return new HashMap<>(headers);
    }
}
