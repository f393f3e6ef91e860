// Stand-in for the host's digest helpers: SHA-256 of bytes in hexadecimal, by the JDK.
package org.talend.utils.string;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    public static String sha256Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) { //$NON-NLS-1$
                hex.append(String.format("%02x", b)); //$NON-NLS-1$
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
