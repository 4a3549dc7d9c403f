// Stand-in for Google auth's API holder: reads the answer of the sign-in screen.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

public class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        /** Null data: null; data carrying the account: success; else cancelled. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            if (data.getStringExtra("id") == null) {
                return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "cancelled"));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"),
                    data.getStringExtra("id_token"), data.getStringExtra("name"));
            return new GoogleSignInResult(account, new Status(0, null));
        }
    }
}
