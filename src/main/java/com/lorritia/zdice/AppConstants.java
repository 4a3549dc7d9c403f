/*
 * Holds two shared string constants, each decoded once through StringCipher when the class is
 * first loaded.
 */
package com.lorritia.zdice;

import cipher.StringCipher;

public class AppConstants {
    public static final String KEY_CHANNEL;
    public static final String KEY_REFERRER;
    static {
        KEY_CHANNEL=StringCipher.decrypt(new byte[]{},"");
        KEY_REFERRER=StringCipher.decrypt(new byte[]{},"");
    }
}
