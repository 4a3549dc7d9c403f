/*
 * Receives the alarm broadcast scheduled by BranelinSDKPushManager and posts the notification its
 * extras describe. Tapping the notification opens the app's launcher activity, carrying the
 * message's extra string. The extra keys are shared with the scheduler, so both sides must use
 * these constants.
 */
package com.branelin.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 闹钟到时发出本地通知，点击打开游戏
 */
public class LocalMsgReceiver extends BroadcastReceiver {

    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_BODY = "body";
    static final String EXTRA_CATEGORY = "category";
    static final String EXTRA_EXTRA = "extra";
    private static final String CHANNEL_ID = "branelin_local_msg";

    /**
     * FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code replace the extras of
     * the existing one. FLAG_IMMUTABLE is added from API 23, since Android 12 and later reject
     * PendingIntents without a mutability flag.
     */
    static int pendingFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel that already exists keeps its importance, so this can run on
            // every broadcast; the channel id doubles as the name users see.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to a system icon when the app declares none (icon 0), because a notification
        // without a small icon cannot be posted.
        int icon = context.getApplicationInfo().icon;
        // Defaults to 0 when missing. The same id serves as the tap PendingIntent's request code
        // and the notification id, so a repeat of the same message replaces its notification.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_BODY))
                .setSubText(intent.getStringExtra(EXTRA_CATEGORY))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // When there is no launcher activity, the notification is still posted, just without a tap
        // action.
        if (launch != null) {
            launch.putExtra(EXTRA_EXTRA, intent.getStringExtra(EXTRA_EXTRA));
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, pendingFlags()));
        }
        manager.notify(id, builder.build());
    }
}
