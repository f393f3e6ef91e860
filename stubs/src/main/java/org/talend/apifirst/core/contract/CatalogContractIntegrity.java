// Stand-in for the host's Catalog contract provenance: a JSON sidecar holding the contract's SHA-256 digest, its size
// and the publication it came from; verify checks contract bytes against it.
package org.talend.apifirst.core.contract;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public final class CatalogContractIntegrity {

    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private CatalogContractIntegrity() {
    }

    /** Where a contract was published. */
    public static final class PublicationDetails {

        private final Map<String, String> values = new LinkedHashMap<>();

        public PublicationDetails(String publicationId, String spaceId, String space, String name, String version,
                String repositoryName, String folderPath, String publicationDate, String publicationComment,
                String publisher, String versionId, String apiId) {
            values.put("publicationId", publicationId); //$NON-NLS-1$
            values.put("spaceId", spaceId); //$NON-NLS-1$
            values.put("space", space); //$NON-NLS-1$
            values.put("name", name); //$NON-NLS-1$
            values.put("version", version); //$NON-NLS-1$
            values.put("repositoryName", repositoryName); //$NON-NLS-1$
            values.put("folderPath", folderPath); //$NON-NLS-1$
            values.put("publicationDate", publicationDate); //$NON-NLS-1$
            values.put("publicationComment", publicationComment); //$NON-NLS-1$
            values.put("publisher", publisher); //$NON-NLS-1$
            values.put("versionId", versionId); //$NON-NLS-1$
            values.put("apiId", apiId); //$NON-NLS-1$
        }
    }

    public static byte[] createMetadata(byte[] contractBytes, PublicationDetails details) {
        ContractFingerprint fingerprint = ContractFingerprint.sha256(contractBytes);
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("sha256", fingerprint.getDigest()); //$NON-NLS-1$
        metadata.put("size", fingerprint.getSize()); //$NON-NLS-1$
        metadata.put("publication", details == null ? Map.of() : details.values); //$NON-NLS-1$
        try {
            return MAPPER.writeValueAsBytes(metadata);
        } catch (IOException e) {
            throw new CatalogContractIntegrityException("Unable to write the Catalog contract metadata", e); //$NON-NLS-1$
        }
    }

    /** Throws when the metadata cannot be read or does not match the contract bytes. */
    public static void verify(byte[] contractBytes, byte[] metadataBytes) {
        if (contractBytes == null) {
            throw new CatalogContractIntegrityException("The Catalog contract content is missing"); //$NON-NLS-1$
        }
        JsonNode metadata;
        try {
            metadata = MAPPER.readTree(metadataBytes);
        } catch (IOException | RuntimeException e) {
            throw new CatalogContractIntegrityException("The Catalog contract metadata cannot be read", e); //$NON-NLS-1$
        }
        ContractFingerprint fingerprint = ContractFingerprint.sha256(contractBytes);
        if (metadata == null || !fingerprint.getDigest().equals(metadata.path("sha256").asText()) //$NON-NLS-1$
                || fingerprint.getSize() != metadata.path("size").asLong(-1)) { //$NON-NLS-1$
            throw new CatalogContractIntegrityException("The Catalog contract does not match its published digest"); //$NON-NLS-1$
        }
    }
}
