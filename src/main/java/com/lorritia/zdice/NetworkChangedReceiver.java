/*
 * Reports network availability changes to the Unity side. The constructor registers the receiver
 * for one decrypted action. Each broadcast checks IntentHelper.isNetworkAvailable, logs the result
 * twice and sends it as the text true or false through UnityPlayer.UnitySendMessage.
 */
package com.lorritia.zdice;

import cipher.StringCipher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.IntentHelper;
import app.util.Logger;

import com.unity3d.player.UnityPlayer;

public class NetworkChangedReceiver extends BroadcastReceiver {
    public NetworkChangedReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringCipher.decrypt(new byte[]{}, ""));
        // Registration happens on construction, so each new instance adds one more registration on
        // the given context.
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean isAvailable = IntentHelper.isNetworkAvailable(context);
            System.out.println(StringCipher.decrypt(new byte[]{}, "") + isAvailable);
            Logger.v(StringCipher.decrypt(new byte[]{}, "") + isAvailable);
            // The object name and method name are both decrypted strings, and the boolean travels
            // as its string form.
            UnityPlayer.UnitySendMessage(StringCipher.decrypt(new byte[]{}, ""), StringCipher.decrypt(new byte[]{}, ""), String.valueOf(isAvailable));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
