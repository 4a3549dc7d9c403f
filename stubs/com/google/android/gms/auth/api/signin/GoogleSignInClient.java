// Stand-in for Google sign-in's client: the sign-in screen's intent carries the local user, to be answered by the host.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import localuser.LocalUser;

public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("id", LocalUser.id(context, "g-"))
                .putExtra("id_token", LocalUser.id(context, "gtoken-") + "." + options.serverClientId)
                .putExtra("name", LocalUser.NAME);
    }

    /**
     * Returns a finished, successful task and clears nothing; Google's client signs the account
     * out.
     */
    public Task<Void> signOut() {
        return new Task<Void>(null, null);
    }
}
