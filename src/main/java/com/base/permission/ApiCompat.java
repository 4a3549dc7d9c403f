/*
 * Turns a file into a Uri that another app can open through an intent.
 */
package com.base.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApiCompat {

    /**
     * From Android 7 a file is handed to other apps through the app's FileProvider.
     */
    public static Uri fixUri(Intent intent, File file, Context context) {
        // From API 24 the Uri comes from the FileProvider whose authority is the package name plus
        // ".CustomerProvider", and the read flag lets the receiving app open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".CustomerProvider", file);
        }
        return Uri.fromFile(file);
    }
}
