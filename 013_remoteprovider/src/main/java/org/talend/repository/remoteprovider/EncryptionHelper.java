package org.talend.repository.remoteprovider;

import java.util.Base64;

import org.talend.utils.security.StudioEncryption;

/**
 * Base64 of the values sent to the administration server, and the encryption of the passwords kept in the user's
 * authentication info (with the studio's SYSTEM key).
 */
public class EncryptionHelper {

    private final StudioEncryption encryption;

    private EncryptionHelper() {
        encryption = StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM);
    }

    public static EncryptionHelper newInstance() {
        return new EncryptionHelper();
    }

    public static String encode64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Line breaks in the text are skipped.
     */
    public static byte[] decode64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    public String encrypt(String value) {
        return encryption.encrypt(value);
    }

    public String decrypt(String value) {
        return encryption.decrypt(value);
    }
}
