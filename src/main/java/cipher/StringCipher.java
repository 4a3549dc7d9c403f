/*
 * Decodes the given bytes as UTF-8 and returns the text.
 */
package cipher;

import java.nio.charset.StandardCharsets;

public class StringCipher {
    public static String decrypt(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
