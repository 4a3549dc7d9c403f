// Stand-in for the AppsFlyer log switch: there is no AppsFlyer log to switch.
package com.appsflyer;

public class LogTools {
    public static void setIsDebug(boolean debug) {
    }
}
