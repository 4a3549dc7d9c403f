// Stand-in for Facebook's login manager: starts the login screen for result on the given activity, carrying the local user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import localuser.LocalUser;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.loginCallback = callback;
    }

    /**
     * The permissions are ignored here; Facebook's LoginManager asks the user to grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login.LOGIN")
                .putExtra("user_id", LocalUser.id(activity, "fb-"))
                .putExtra("token", LocalUser.id(activity, "fbtoken-"));
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }
}
