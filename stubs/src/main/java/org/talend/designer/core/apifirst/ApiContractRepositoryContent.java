// Stand-in for the host's contract read from a repository item: its id and version, source and bytes.
package org.talend.designer.core.apifirst;

public class ApiContractRepositoryContent {

    private final String repositoryId;

    private final String repositoryVersion;

    private final String sourceType;

    private final String identifier;

    private final byte[] content;

    private final byte[] metadataContent;

    public ApiContractRepositoryContent(String repositoryId, String repositoryVersion, String sourceType,
            String identifier, byte[] content) {
        this(repositoryId, repositoryVersion, sourceType, identifier, content, null);
    }

    public ApiContractRepositoryContent(String repositoryId, String repositoryVersion, String sourceType,
            String identifier, byte[] content, byte[] metadataContent) {
        this.repositoryId = repositoryId;
        this.repositoryVersion = repositoryVersion;
        this.sourceType = sourceType;
        this.identifier = identifier;
        this.content = content;
        this.metadataContent = metadataContent;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public String getRepositoryVersion() {
        return repositoryVersion;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public byte[] getContent() {
        return content;
    }

    public byte[] getMetadataContent() {
        return metadataContent;
    }
}
