/*
 * Shows a rating prompt inside its own activity and, on the positive button, opens the store
 * details page; the activity finishes whenever the dialog goes away. Both static fields are
 * process-wide settings that must be set before open is called: isEnableRating gates everything
 * and ratingPkg picks the package to rate.
 */
package com.branelin.sdk.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.base.util.ResourceUtil;
import com.base.util.StringUtil;

/**
 * 评分引导：弹窗询问后打开应用商店的详情页
 */
public class RatingActivity extends Activity {

    public static boolean isEnableRating;
    /**
     * When blank by StringUtil.isBlank, the app's own package name is rated instead.
     */
    public static String ratingPkg;

    /**
     * Returns false without starting anything when disabled; true only means the start was
     * requested.
     */
    public static boolean open(Context context) {
        if (!isEnableRating) {
            LogUtil.d("Rating is not enabled");
            return false;
        }
        Intent intent = new Intent(context, RatingActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(ResourceUtil.getResourceString(this, "branelin_rating_title", "Enjoying the game?"))
                .setMessage(ResourceUtil.getResourceString(this, "branelin_rating_message", "Please take a moment to rate us."))
                .setPositiveButton(ResourceUtil.getResourceString(this, "branelin_rating_rate", "Rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openStore();
                    }
                })
                .setNegativeButton(ResourceUtil.getResourceString(this, "branelin_rating_later", "Later"), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .show();
    }

    private void openStore() {
        String pkg = StringUtil.isBlank(ratingPkg) ? getPackageName() : ratingPkg;
        try {
            // The market scheme needs a store app to handle it; if none exists,
            // ActivityNotFoundException switches to the store's web page for the same package.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
