// Stand-in for androidx.multidex: one dex file needs no loading, so this is a plain Application.
package androidx.multidex;

import android.app.Application;

/**
 * Nothing happens in attachBaseContext, unlike androidx's MultiDexApplication, which calls
 * MultiDex.install there.
 */
public class MultiDexApplication extends Application {
}
