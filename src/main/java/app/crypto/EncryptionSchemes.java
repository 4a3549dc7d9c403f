/*
 * Defines one key scheme and one value scheme; the value scheme gives Tink's AES-256-GCM key
 * template.
 */
package app.crypto;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.aead.AesGcmKeyManager;

public class EncryptionSchemes {
    public enum KeyScheme {
        DEFAULT
    }

    public enum ValueScheme {
        DEFAULT;

        KeyTemplate getKeyTemplate() {
            return AesGcmKeyManager.aes256GcmTemplate();
        }
    }
}
