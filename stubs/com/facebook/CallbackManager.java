// Stand-in for Facebook's result router: the login screen's answer (same intent, RESULT_OK) signs in the local user.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    /** Request code of the login screen started by LoginManager. */
    public static final int LOGIN_REQUEST_CODE = 0xfb01;

    /** Set by LoginManager.registerCallback. */
    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (loginCallback != null) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("user_id") != null) {
                AccessToken token = new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"));
                AccessToken.setCurrentAccessToken(token);
                loginCallback.onSuccess(new LoginResult(token));
            } else {
                loginCallback.onCancel();
            }
        }
        return true;
    }
}
