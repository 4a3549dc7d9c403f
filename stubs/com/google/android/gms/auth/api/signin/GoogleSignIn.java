// Stand-in for Google sign-in's entry point: a client signing in the local user; no account stays signed in between screens.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * Always null here; Google's sign-in returns the last account signed in on the device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
