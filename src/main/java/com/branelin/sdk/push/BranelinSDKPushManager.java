/*
 * Schedules a local notification. It converts the trigger time to epoch milliseconds, asks once
 * per process for the notification permission on Android 13 and later, then registers an
 * RTC_WAKEUP alarm whose broadcast LocalMsgReceiver turns into a notification. The PendingIntent
 * request code and the notification id are the same hash of the message content. Adding an
 * identical message again therefore replaces the earlier alarm instead of adding a second one.
 */
package com.branelin.sdk.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.base.IPublic;
import com.base.permission.PermissionFactory;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.util.LogUtil;

import java.util.Arrays;

/**
 * 本地通知：到时由 LocalMsgReceiver 发出
 */
public class BranelinSDKPushManager implements IPublic {

    private static final BranelinSDKPushManager instance = new BranelinSDKPushManager();
    /**
     * Set before asking, so only the first call made with an Activity shows the prompt; nothing
     * here ever resets it.
     */
    private boolean permissionAsked;

    public static BranelinSDKPushManager getInstance() {
        return instance;
    }

    public boolean addLocalNotification(Context context, BranelinSDKLocalMsg msg) {
        if (context == null || msg == null) {
            return false;
        }
        long when;
        try {
            // A null trigger time throws NullPointerException here, which the RuntimeException
            // catch turns into a false return as well.
            String time = msg.getTriggerTime().trim();
            when = Long.parseLong(time);
            // Length is counted after trimming. For example, "90" has 2 characters, so 90 becomes
            // 90000 ms, while a 13-character value is used unchanged.
            if (time.length() < 13) {
                when *= 1000;
            }
        } catch (RuntimeException e) {
            LogUtil.e("addLocalNotification---bad trigger time:" + msg.getTriggerTime());
            return false;
        }
        // The permission request does not wait or gate anything: the alarm below is set whether or
        // not permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context instanceof Activity && !permissionAsked) {
            permissionAsked = true;
            PermissionFactory.create(context, 33, new String[]{"android.permission.POST_NOTIFICATIONS"}).askPermission(context, new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    LogUtil.d("addLocalNotification---notification permission asked");
                }
            });
        }
        // Arrays.hashCode over the five fields gives the id, with null fields hashing as 0. It
        // uses the untrimmed trigger time, so "90" and " 90" get different ids.
        int id = Arrays.hashCode(new String[]{msg.getTitle(), msg.getBody(), msg.getTriggerTime(), msg.getCategory(), msg.getExtra()});
        Intent intent = new Intent(context, LocalMsgReceiver.class)
                .putExtra(LocalMsgReceiver.EXTRA_ID, id)
                .putExtra(LocalMsgReceiver.EXTRA_TITLE, msg.getTitle())
                .putExtra(LocalMsgReceiver.EXTRA_BODY, msg.getBody())
                .putExtra(LocalMsgReceiver.EXTRA_CATEGORY, msg.getCategory())
                .putExtra(LocalMsgReceiver.EXTRA_EXTRA, msg.getExtra());
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, LocalMsgReceiver.pendingFlags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Since API 19, set is inexact, so the system may batch and delay delivery past the
        // requested time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when, pending);
        return true;
    }
}
