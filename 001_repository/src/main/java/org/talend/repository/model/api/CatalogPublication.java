/*
 * Immutable record of one catalog publication: its identifiers (publication, space, version, API),
 * display fields such as space, name, version, repository and folder path, and who published it,
 * when, and with what comment. The comparator and filter in this package read these getters to
 * sort and search publications, and CatalogProperties stores its ids into a property.
 */
package org.talend.repository.model.api;

import java.time.LocalDateTime;

public class CatalogPublication {

    private final String publicationId;

    private final String spaceId;

    private final String space;

    private final String name;

    private final String version;

    private final String repositoryName;

    private final String folderPath;

    private final LocalDateTime publicationDate;

    private final String publicationComment;

    private final String publisher;

    private final String versionId;

    private final String apiId;

    /**
     * Shorter form for callers without a display version; it delegates with version set to null,
     * which the comparator sorts after all non-null versions and the filter skips.
     */
    public CatalogPublication(String publicationId, String spaceId, String space, String name, String repositoryName,
            String folderPath, LocalDateTime publicationDate, String publicationComment, String publisher,
            String versionId, String apiId) {
        this(publicationId, spaceId, space, name, null, repositoryName, folderPath, publicationDate, publicationComment,
                publisher, versionId, apiId);
    }

    /**
     * Version sits between name and repositoryName, and the String arguments are adjacent, so
     * swapped arguments still compile. No argument is checked; any may be null.
     */
    public CatalogPublication(String publicationId, String spaceId, String space, String name, String version,
            String repositoryName, String folderPath, LocalDateTime publicationDate, String publicationComment,
            String publisher, String versionId, String apiId) {
        this.publicationId = publicationId;
        this.spaceId = spaceId;
        this.space = space;
        this.name = name;
        this.version = version;
        this.repositoryName = repositoryName;
        this.folderPath = folderPath;
        this.publicationDate = publicationDate;
        this.publicationComment = publicationComment;
        this.publisher = publisher;
        this.versionId = versionId;
        this.apiId = apiId;
    }

    public String getPublicationId() {
        return publicationId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getSpace() {
        return space;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    /**
     * May be null; the comparator's date column places null dates after dated ones.
     */
    public LocalDateTime getPublicationDate() {
        return publicationDate;
    }

    public String getPublicationComment() {
        return publicationComment;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getApiId() {
        return apiId;
    }
}
