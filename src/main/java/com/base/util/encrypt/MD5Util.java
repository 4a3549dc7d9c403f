/*
 * Computes MD5 digests of strings and files and turns digest bytes into lowercase hex through
 * toHex, which WebUtil also uses.
 */
package com.base.util.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex.
 */
public class MD5Util {

    public static String getMD5String(String text) {
        MessageDigest digest = newDigest();
        // The text is hashed as its UTF-8 bytes, and a null text throws.
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getMD5String2(File file) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            // Reads the file in 8 KB chunks, so memory use stays the same whatever the file size.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            // Closes the stream even when reading throws.
            in.close();
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff reads each byte as 0 to 255, so -1 becomes "ff" and 10 becomes
            // "0a", and a 16-byte MD5 gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
