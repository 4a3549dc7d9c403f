/*
 * Process-wide holder of the game's user id: setUserId keeps the id in memory and also writes it
 * to the preferences under "game_user_id".
 */
package config;

import android.content.Context;

import com.base.util.io.PreferencesUtil;

/**
 * The game's own user id, as the game reports it.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    private String userId;

    public static UserManager getInstance() {
        return instance;
    }

    public void setUserId(Context context, String id) {
        userId = id;
        PreferencesUtil.putString(context, "game_user_id", id);
    }
}
