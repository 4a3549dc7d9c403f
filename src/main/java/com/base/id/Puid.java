/*
 * Returns the uid of the shared FingerInfo, kept in preferences.
 */
package com.base.id;

import android.content.Context;

import com.base.device.FingerInfo;

/**
 * The SDK's player id of this device.
 */
public class Puid {

    public static String getPuid(Context context) {
        return FingerInfo.getFinger(context).getUid(context);
    }
}
