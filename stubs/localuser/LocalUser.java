// Helper of the sign-in stand-ins (Google, Facebook, WeChat, Oppo, Vivo): the one local user, ids derived from the device.
package localuser;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class LocalUser {

    public static final String NAME = "Local User";

    private LocalUser() {
    }

    /** The prefix and a hex hash of ANDROID_ID (Build.FINGERPRINT when there is none). */
    public static String id(Context context, String prefix) {
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (seed == null) {
            seed = Build.FINGERPRINT;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return prefix + String.format("%064x", new BigInteger(1, hash)).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
