// Stand-in for the host's AES encryption of passwords with a key given by the caller: AES of the key's first 16
// bytes, written in Base64.
package org.talend.utils.security;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES"); //$NON-NLS-1$
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES")); //$NON-NLS-1$
        return cipher;
    }

    public static String encryptPassword(String input, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(input.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptPassword(String input, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(input)), StandardCharsets.UTF_8);
    }
}
