// Stand-in for the billing library's constants: this package is never a billing test package.
package com.appsflyer.billing;

import android.content.Context;

public class BillingConstants {
    public static boolean isBillingTestPackName(Context context) {
        return false;
    }
}
