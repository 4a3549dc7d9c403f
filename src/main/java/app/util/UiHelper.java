/*
 * Builds small pieces of UI feedback for an Activity: a loading dialog made in code, with a
 * spinner beside a text label on a rounded background, and a short toast. Both methods check that
 * the Activity is not finishing, and on API 17 and up not destroyed, before showing anything.
 * Calls made after the screen closes are therefore silently ignored.
 */
package app.util;

import cipher.StringCipher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class UiHelper {

    /**
     * Returns the dialog even when it was not shown, so callers can still dismiss it without a
     * check.
     */
    @SuppressLint("")
    public static Dialog createLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        LinearLayout view = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setOrientation(LinearLayout.HORIZONTAL);
        params.setMargins(0,0,0,0);
        view.setLayoutParams(params);
        // Padding, corner radius and leftMargin are raw pixels, and only the window width is
        // converted from dp.
        view.setPadding(16,20,16,20);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Color.parseColor( StringCipher.decrypt(new byte[]{}, "")));
        view.setBackground(shape);

        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(activity);
        // A weight of 1.0 lets the label take the row's remaining width after the spinner.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        textParam.gravity = Gravity.CENTER_VERTICAL;
        textParam.leftMargin = 24;
        textView.setLayoutParams(textParam);
        textView.setText( StringCipher.decrypt(new byte[]{}, ""));
        view.addView(progressBar);
        view.addView(textView);

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Sets the window width to 280dp through SystemUtils.dpToPx, and the transparent window
        // background leaves only the rounded shape visible.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = SystemUtils.dpToPx(activity ,280);
        window.setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // isDestroyed exists only from API 17, hence the version split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!(activity.isFinishing() || activity.isDestroyed())) dialog.show();
        } else {
            if (!(activity.isFinishing())) dialog.show();
        }

        return dialog;
    }

    /**
     * Drops the message instead of showing a toast when the Activity is closing.
     */
    public static void showToast(Activity activity, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(activity.isFinishing() || activity.isDestroyed()) return;
        } else {
            if (activity.isFinishing()) return;
        }

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
