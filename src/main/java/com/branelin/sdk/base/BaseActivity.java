package com.branelin.sdk.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * SDK screens: the subclass names its layout.
 */
public abstract class BaseActivity extends Activity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
