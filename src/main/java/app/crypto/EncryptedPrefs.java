package app.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;
import com.google.crypto.tink.subtle.Base64;
import cipher.StringCipher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Helper for encryption and decryption of strings. It follows the singleton pattern.
 */

@RequiresApi(Build.VERSION_CODES.M)
public class EncryptedPrefs {
    private static final String prefFileName = StringCipher.decrypt(new byte[]{}, "");

    private static final String keysetName = StringCipher.decrypt(new byte[]{}, "");

    /**
     * Reference to the single instance of this class
     */
    private static EncryptedPrefs instance;

    /**
     * Instance of AEAD primitive used to encrypt and decrypt strings
     */
    private final Aead aead;

    /**
     * Current package name
     */
    private final String packageName;

    public static synchronized EncryptedPrefs getInstance(Context context)
            throws GeneralSecurityException, IOException {
        if (instance == null) {
            instance = new EncryptedPrefs(context);
        }
        return instance;
    }

    /**
     * Constructs a new instance of this class
     *
     * @param context Context where this object will be created
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private EncryptedPrefs(Context context) throws GeneralSecurityException, IOException {
        AeadConfig.register();

        packageName = context.getPackageName();
        String masterKeyAlias = KeyManager.ensureKey(KeyManager.masterKeySpec);

        EncryptionSchemes.KeyScheme keyScheme = EncryptionSchemes.KeyScheme.DEFAULT;
        aead = new AndroidKeysetManager.Builder()
                .withKeyTemplate(EncryptionSchemes.ValueScheme.DEFAULT.getKeyTemplate())
                .withSharedPref(context,
                        StringCipher.decrypt(new byte[]{}, "") + context.getPackageName(),
                        StringCipher.decrypt(new byte[]{}, "") + context.getPackageName())
                .withMasterKeyUri(StringCipher.decrypt(new byte[]{}, "") + masterKeyAlias)
                .build()
                .getKeysetHandle()
                .getPrimitive(Aead.class);
    }

    /**
     * Encrypts a plain secret, binding it to the given alias as associated data
     *
     * @param alias  Alias of the secret to be encrypted
     * @param secret Is the secret which will be encrypted
     * @return Returns the crypted secret base64 encoded.
     * @throws GeneralSecurityException
     */
    public String encryptString(String secret, String alias) throws GeneralSecurityException {
        byte[] plainTextInBytes = secret.getBytes(StandardCharsets.UTF_8);
        // encrypt the data, the alias (if any) is used as associated data
        byte[] encryptedString = aead.encrypt(plainTextInBytes, TextUtils.isEmpty(alias) ? null : alias.getBytes(StandardCharsets.UTF_8));
        return Base64.encode(encryptedString);
    }

    /**
     * Decrypt a secret from a given alias which is in base64 format
     *
     * @param encryptedSecret Is the encrypted string in base64 format which will be decrypted
     * @param alias           Alias the secret was encrypted with
     * @return Returns the decrypted secret
     * @throws GeneralSecurityException
     */
    public String decryptString(String encryptedSecret, String alias) throws GeneralSecurityException {
        byte[] encryptedSecretBytes = Base64.decode(encryptedSecret, Base64.DEFAULT);

        // decrypt the data
        byte[] decryptedBytes = aead.decrypt(encryptedSecretBytes, TextUtils.isEmpty(alias) ? null : alias.getBytes(StandardCharsets.UTF_8));
        ByteBuffer buffer = ByteBuffer.wrap(decryptedBytes);
        return StandardCharsets.UTF_8.decode(buffer).toString();
    }
}
