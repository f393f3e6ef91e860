// Stand-in for the host's encryption of stored secrets: AES-GCM under a key of the stand-in's own, values written
// as "enc:" + Base64(iv + cipher text). It decrypts only what its own encrypt produced.
package org.talend.utils.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StudioEncryption {

    public enum EncryptionKeyName {
        SYSTEM
    }

    private static final String PREFIX = "enc:"; //$NON-NLS-1$

    private static final int IV_LENGTH = 12;

    private final SecretKeySpec key;

    private StudioEncryption(EncryptionKeyName keyName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256") //$NON-NLS-1$
                    .digest(("stand-in." + keyName.name()).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"); //$NON-NLS-1$
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static StudioEncryption getStudioEncryption(EncryptionKeyName keyName) {
        return new StudioEncryption(keyName);
    }

    public String encrypt(String input) {
        if (input == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
            return PREFIX + Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A value without the "enc:" prefix is no secret and comes back as it is; an encrypted value that this class did not
     * produce gives null.
     */
    public String decrypt(String input) {
        if (input == null || !input.startsWith(PREFIX)) {
            return input;
        }
        try {
            byte[] all = Base64.getDecoder().decode(input.substring(PREFIX.length()));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, IV_LENGTH));
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
