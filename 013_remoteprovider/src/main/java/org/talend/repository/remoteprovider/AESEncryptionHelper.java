/*
 * Wraps the library's AES password encryption and decryption with one fixed class-wide key, so
 * both directions use the same key and a null input is returned as null.
 */
package org.talend.repository.remoteprovider;

import org.talend.utils.security.AESEncryption;

public class AESEncryptionHelper {

    private static final String DEFAULT_KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD_PLACEHOLDER>";//$NON-NLS-1$

    // The AES key is the first 16 characters of the keystore password
    private static final String DEFAULT_TAC_ENCRYP_KEY = DEFAULT_KEYSTORE_PASSWORD.substring(0, 16);

    /**
     * The output is meant as input for decryptPassword.
     */
    public static String encryptPassword(final String input) throws Exception {
        if (input == null) {
            return null;
        } else {
            return AESEncryption.encryptPassword(input, DEFAULT_TAC_ENCRYP_KEY);
        }
    }

    /**
     * Reverses encryptPassword for text encrypted with this key; library errors propagate as
     * Exception.
     */
    public static String decryptPassword(final String input) throws Exception {
        if (input == null) {
            return null;
        } else {
            return AESEncryption.decryptPassword(input, DEFAULT_TAC_ENCRYP_KEY);
        }
    }

}
