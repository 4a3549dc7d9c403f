package app.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cipher.StringCipher;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

/**
 * Helper to load the keys from the Android Keystore in order to decrypt and encrypt the secrets.
 * It is used internally by the EncryptedPrefs.
 */

@RequiresApi(Build.VERSION_CODES.M)
public final class KeyManager {
    @NonNull
    public static final KeyGenParameterSpec masterKeySpec;
    private static final int KEY_SIZE_BITS = 256;
    private static String keyStoreProvider = StringCipher.decrypt(new byte[]{}, "");
    static final String keystoreScheme = StringCipher.decrypt(new byte[]{}, "");
    static String masterKeyAlias = StringCipher.decrypt(new byte[]{}, "");

    static {
        masterKeySpec = buildSpec(StringCipher.decrypt(new byte[]{}, ""));
    }

    @NonNull
    private static KeyGenParameterSpec buildSpec(@NonNull String name) {
        return new KeyGenParameterSpec.Builder(
                name, (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT))
                .setBlockModes(StringCipher.decrypt(new byte[]{}, ""))
                .setEncryptionPaddings(StringCipher.decrypt(new byte[]{}, ""))
                .setKeySize(KEY_SIZE_BITS)
                .build();
    }

    @NonNull
    private static KeyGenParameterSpec buildDefaultSpec() {
        return buildSpec(masterKeyAlias);
    }

    /**
     * Helper method which creates the key or loads it from the keystore
     *
     * @param keySpec Is the key specification that will be generated
     * @return Returns the keystore alias of the key.
     * @throws GeneralSecurityException
     * @throws IOException
     */
    @NonNull
    public static String ensureKey(@NonNull KeyGenParameterSpec keySpec)
            throws GeneralSecurityException, IOException {
        validateSpec(keySpec);
        if (!keyExists(keySpec.getKeystoreAlias())) {
            generateKey(keySpec);
        }

        return keySpec.getKeystoreAlias();
    }

    /**
     * Helper method to check that the key specification is valid
     *
     * @param keySpec Key specification to check
     */
    private static void validateSpec(KeyGenParameterSpec keySpec) {
        if (keySpec.getKeySize() != KEY_SIZE_BITS) {
            throw new IllegalArgumentException(StringCipher.decrypt(new byte[]{}, "")
                    + keySpec.getKeySize() + StringCipher.decrypt(new byte[]{}, ""));
        }

        if (keySpec.getBlockModes().equals(new String[]{StringCipher.decrypt(new byte[]{}, "")})) {
            throw new IllegalArgumentException(StringCipher.decrypt(new byte[]{}, "") + Arrays.toString(keySpec.getBlockModes()));
        }

        if (keySpec.getPurposes() !=
                (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException(
                    StringCipher.decrypt(new byte[]{}, "") + keySpec.getPurposes());
        }

        if (keySpec.getEncryptionPaddings()
                .equals(new String[]{StringCipher.decrypt(new byte[]{}, "")})) {
            throw new IllegalArgumentException(
                    StringCipher.decrypt(new byte[]{}, "") + Arrays.toString(keySpec.getEncryptionPaddings()));
        }
    }

    /**
     * Generates a key in the keystore for the given specification
     *
     * @param keySpec Key specification of the key to generate
     * @throws GeneralSecurityException
     */
    private static void generateKey(@NonNull KeyGenParameterSpec keySpec)
            throws GeneralSecurityException {
        KeyGenerator keyGen =
                KeyGenerator.getInstance(StringCipher.decrypt(new byte[]{}, ""), keyStoreProvider);

        keyGen.init(keySpec);
        keyGen.generateKey();
    }

    /**
     * Helper method to load the keystore and check whether a key exists for the given alias.
     *
     * @param alias Keystore alias of the key
     * @return True in case of the key exists, otherwise False.
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private static boolean keyExists(@NonNull String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(keyStoreProvider);
        keyStore.load(null);
        return keyStore.containsAlias(alias);
    }
}
