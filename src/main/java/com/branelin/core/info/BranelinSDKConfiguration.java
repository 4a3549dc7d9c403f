/*
 * Holds the game content version and turns it into the map of settings for SDK init.
 */
package com.branelin.core.info;

import com.base.IPublic;

import java.util.HashMap;
import java.util.Map;

/**
 * Game settings handed to SDK init; PackageInfoManager.setVersion reads the content version back
 * under KEY_GAME_CONTENT_VERSION.
 */
public class BranelinSDKConfiguration implements IPublic {

    public static final String KEY_GAME_CONTENT_VERSION = "game_content_version";

    private final String gameContentVersion;

    public BranelinSDKConfiguration(String gameContentVersion) {
        this.gameContentVersion = gameContentVersion;
    }

    public Map<String, Object> toMapContent() {
        // Builds a fresh map on each call with one entry under KEY_GAME_CONTENT_VERSION, and a
        // null version is stored as a null value rather than left out.
        Map<String, Object> content = new HashMap<>();
        content.put(KEY_GAME_CONTENT_VERSION, gameContentVersion);
        return content;
    }
}
