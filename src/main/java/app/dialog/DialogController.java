package app.dialog;

import app.util.UiHelper;

import android.app.Activity;
import android.app.Dialog;

/**
 * Abstract base for a dialog flow. It provides a show/dismiss behavior for the loading dialog.
 */
public abstract class DialogController {

    /// Internal loading dialog
    private Dialog mDialog;

    /// Activity where the dialog will be presented
    public Activity activity;

    /**
     * Constructs a new instance of this class
     *
     * @param activity Activity where the dialog will be presented
     */
    public DialogController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Presents a loading dialog in the activity
     */
    public void showDialog() {
        if (mDialog == null) {
            mDialog = UiHelper.createLoadingDialog(activity);
        }

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Dismiss the loading dialog
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public abstract void onDialogShown();

    public abstract void onDialogHidden();
}
