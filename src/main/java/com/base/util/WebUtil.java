/*
 * Signs a JSON request body by adding a SHA-256 digest of its text.
 */
package com.base.util;

import com.base.util.encrypt.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WebUtil {

    /**
     * Adds "sign": the lowercase hex SHA-256 of the object's text before the key is added.
     */
    public static void encryptSHA256(JSONObject params) {
        try {
            // The digest covers the object exactly as toString renders it, so key order and any
            // "sign" entry already present are part of the hashed text.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(params.toString().getBytes(StandardCharsets.UTF_8));
            params.put("sign", MD5Util.toHex(hash));
        } catch (NoSuchAlgorithmException | JSONException e) {
            // On failure the error is logged and no new sign is added.
            LogUtil.e("encryptSHA256 error:" + e);
        }
    }
}
