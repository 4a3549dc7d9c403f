/*
 * Launcher trampoline that opens UnityPlayerActivity normally, or in the test environment an
 * action-based intent limited to this package. It then finishes itself, so it leaves no back-stack
 * entry.
 */
package com.lorritia.zdice;

import cipher.StringCipher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AppActivity extends Activity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!AppUtils.isTestEnv()) {
            startActivity(new Intent(this, UnityPlayerActivity.class));
        } else {
            startActivity(new Intent(StringCipher.decrypt(new byte[]{}, "")).setPackage(getPackageName()));
        }
        finish();
    }
}
