/*
 * Builds an update prompt in code without a layout file. show stacks a WebView loading the message
 * URL above a row of buttons and shows the dialog at once. The update listener is attached as is,
 * while Later, present only when cancelable, dismisses the dialog first. showDownloadProgress
 * swaps the buttons for a progress bar and text, and until then the progress methods do nothing.
 */
package com.branelin.sdk.apkupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.util.ResourceUtil;

/**
 * 更新提示弹窗：更新说明网页、更新按钮，非强制更新时另有继续按钮；下载时改为进度条
 */
public class UpdateDialog {

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout content;
    private final LinearLayout buttons;
    /**
     * Set only for a cancelable dialog, so setCancelable has a button to hide; null otherwise.
     */
    private Button otherButton;
    /**
     * Null until showDownloadProgress, and the progress methods check this.
     */
    private ProgressBar progressBar;
    private TextView progressText;

    private UpdateDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        buttons = new LinearLayout(context);
    }

    public static UpdateDialog show(Context context, boolean cancelable, String messageUrl,
                                    final View.OnClickListener ok, final View.OnClickListener other) {
        final UpdateDialog updateDialog = new UpdateDialog(context);
        WebView webView = new WebView(context);
        webView.loadUrl(messageUrl);
        // Height 0 with weight 1 lets the page fill all the space the buttons leave.
        updateDialog.content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button updateButton = new Button(context);
        updateButton.setText(ResourceUtil.getResourceString(context, "branelin_apkupdate_update", "Update"));
        updateButton.setOnClickListener(ok);
        updateDialog.buttons.addView(updateButton);
        if (cancelable) {
            final Button otherButton = new Button(context);
            otherButton.setText(ResourceUtil.getResourceString(context, "branelin_apkupdate_later", "Later"));
            otherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss does not fire the cancel listener, so other hears this click only
                    // once.
                    updateDialog.dialog.dismiss();
                    if (other != null) {
                        other.onClick(view);
                    }
                }
            });
            updateDialog.buttons.addView(otherButton);
            updateDialog.otherButton = otherButton;
            // 返回键等同于继续
            updateDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (other != null) {
                        // The Later button is passed as the view, so the listener gets the same
                        // view as on a click.
                        other.onClick(otherButton);
                    }
                }
            });
        }
        updateDialog.content.addView(updateDialog.buttons);
        updateDialog.dialog.setContentView(updateDialog.content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A dialog that is not cancelable ignores the back key and touches outside, leaving Update
        // as the only way forward.
        updateDialog.dialog.setCancelable(cancelable);
        updateDialog.dialog.show();
        return updateDialog;
    }

    /**
     * 以进度条替换按钮
     */
    public void showDownloadProgress(Context context) {
        // A second call keeps the existing bar rather than adding another.
        if (progressBar != null) {
            return;
        }
        content.removeView(buttons);
        // The horizontal style draws a determinate bar, and with a max of 100 setProgress takes a
        // percent, so 45 fills 45% of it.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressText = new TextView(context);
        content.addView(progressBar);
        content.addView(progressText);
    }

    public void setCancelable(boolean cancelable) {
        // Hides Later when the dialog is not cancelable and shows it again when it is; a dialog
        // built without Later only changes its back-key behaviour.
        dialog.setCancelable(cancelable);
        if (otherButton != null) {
            otherButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        }
    }

    public void startProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void stopProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setProgress(int percent, String text) {
        if (progressBar != null) {
            // The text view is made together with the bar, so one null check covers both.
            progressBar.setProgress(percent);
            progressText.setText(text);
        }
    }

    /**
     * 传入 show 的 Activity（Dialog 自身的 context 是主题包装）
     */
    public Context getContext() {
        return context;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
