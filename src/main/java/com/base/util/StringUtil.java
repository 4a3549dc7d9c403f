/*
 * Tests whether text is null or holds only what trim removes.
 */
package com.base.util;

public class StringUtil {

    /**
     * True for null, "" and text of whitespace only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
