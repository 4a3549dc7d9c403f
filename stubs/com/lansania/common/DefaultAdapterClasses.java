// Stand-in for the LansaNia ad SDK's event name lookup: names stay as given.
package com.lansania.common;

public class DefaultAdapterClasses {

    public static String RHub(String name) {
        return name;
    }
}
