/*
 * Base for a payment that runs inside a host activity. The host must call onActivityCreate, and it
 * may forward resume, pause, destroy and activity results, whose default versions do nothing.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A payment run inside a host activity, which forwards its lifecycle here.
 */
public abstract class PaymentFlow {
    public interface PayCloseListener {
        void onClose();
    }

    public abstract void onActivityCreate(Activity activity, Bundle savedInstanceState);

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
