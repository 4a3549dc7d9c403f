/*
 * Shows toasts from any thread, either short at the bottom or long in the centre.
 */
package com.base.util.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.base.util.ThreadUtil;

public class ToastUtil {

    public static void bottom(String text, Context context) {
        show(text, context, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void centerL(String text, Context context) {
        show(text, context, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    private static void show(final String text, final Context context, final int duration, final int gravity) {
        // A toast must be made on a looper thread, so the work goes through runOnMainThread, which
        // runs it at once when already on the main thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, duration);
                // Zero offsets put the toast exactly where the gravity places it.
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }
}
