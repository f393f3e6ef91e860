/*
 * Static helpers that encrypt and decrypt passwords with the studio encryption under the SYSTEM
 * key name. A null input is returned as null without calling the encryption, and the private
 * constructor prevents instances.
 */
package org.talend.repository.remoteprovider;

import org.talend.utils.security.StudioEncryption;

@SuppressWarnings("deprecation")
public final class NexusEncryptionHelper {

    public static String encryptPassword(String input) throws Exception {
        if (input == null)
            return null;
        // A fresh encryption object is requested from StudioEncryption on every call.
        return StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM).encrypt(input);
    }

    public static String decryptPassword(String input) throws Exception {
        if (input == null)
            return null;
        return StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM).decrypt(input);
    }

    private NexusEncryptionHelper() {
    }
}
