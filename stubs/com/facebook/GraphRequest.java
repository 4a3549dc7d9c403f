// Stand-in for Facebook's Graph request: "me" answers, on the main thread, with the local user behind the token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import localuser.LocalUser;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * Ignored here, so the "fields" parameter has no effect and every answer carries the same
     * fields; Facebook returns only the fields asked for.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            me.put("id", token.getUserId()).put("name", LocalUser.NAME).put("first_name", "Local")
                    .put("middle_name", "").put("last_name", "User")
                    .put("link", "https://facebook.invalid/" + token.getUserId())
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
