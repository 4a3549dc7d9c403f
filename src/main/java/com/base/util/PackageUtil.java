/*
 * Opens a package's store page and reads the setting for installs from unknown sources.
 */
package com.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PackageUtil {

    /**
     * Opens the store page of the package; without a store app, opens the URL in a browser.
     */
    public static void startAppWithUrl(Context context, String url, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity checks that some app handles market: links before starting one, because
        // starting an intent that no app handles throws.
        if (market.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(market);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static boolean enableInstallNonMarketApps(Context context) {
        // Reads the secure setting with 0 as the default, so only a stored 1 counts as allowed and
        // a missing value reads as not allowed.
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }
}
