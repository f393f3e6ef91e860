// Stand-in for the host's fingerprint of contract bytes: their SHA-256 digest (hex) and size.
package org.talend.apifirst.core.contract;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class ContractFingerprint {

    private final String digest;

    private final long size;

    private ContractFingerprint(String digest, long size) {
        this.digest = digest;
        this.size = size;
    }

    public static ContractFingerprint sha256(byte[] content) {
        try {
            byte[] bytes = content == null ? new byte[0] : content;
            return new ContractFingerprint(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)), //$NON-NLS-1$
                    bytes.length);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDigest() {
        return digest;
    }

    public long getSize() {
        return size;
    }
}
