/*
 * Copies identifiers from a publication and its contract into a property's additional-properties
 * map under fixed prefixed keys. A blank value removes its key instead of writing it, so the map
 * reflects only the latest non-blank values.
 */
package org.talend.repository.model.api;

import org.apache.commons.lang3.StringUtils;
import org.talend.core.model.properties.Property;

public final class CatalogProperties {

    private static final String PREFIX = "org.talend.repository.dsrest.qlikCatalog."; //$NON-NLS-1$

    public static final String PUBLICATION_ID = PREFIX + "publicationId"; //$NON-NLS-1$

    public static final String SPACE_ID = PREFIX + "spaceId"; //$NON-NLS-1$

    public static final String VERSION_ID = PREFIX + "versionId"; //$NON-NLS-1$

    public static final String API_ID = PREFIX + "apiId"; //$NON-NLS-1$

    public static final String PROJECT_ID = PREFIX + "projectId"; //$NON-NLS-1$

    private CatalogProperties() {
        // Utility class
    }

    /**
     * Neither argument may be null, since both are dereferenced; each of the five keys is either
     * set or removed on every call.
     */
    public static void store(Property property, CatalogPublication publication, CatalogContract contract) {
        put(property, PUBLICATION_ID, publication.getPublicationId());
        put(property, SPACE_ID, publication.getSpaceId());
        put(property, VERSION_ID, publication.getVersionId());
        // The publication's API id wins; the contract's is used only when the publication's is
        // null, empty or whitespace. E.g. publication "" and contract "a1" stores "a1".
        String contractApiId = StringUtils.defaultIfBlank(publication.getApiId(), contract.getApiId());
        put(property, API_ID, contractApiId);
        put(property, PROJECT_ID, contract.getProjectId());
    }

    private static void put(Property property, String key, String value) {
        if (StringUtils.isNotBlank(value)) {
            property.getAdditionalProperties().put(key, value);
        } else {
            property.getAdditionalProperties().removeKey(key);
        }
    }
}
