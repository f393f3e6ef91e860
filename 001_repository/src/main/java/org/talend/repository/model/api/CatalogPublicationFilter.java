/*
 * Decides whether a publication is kept for a chosen space and a free-text filter. The space must
 * match first; then the filter, lowercased with the root locale, must occur as a substring in at
 * least one of seven text fields.
 */
package org.talend.repository.model.api;

import java.util.Locale;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public final class CatalogPublicationFilter {

    private CatalogPublicationFilter() {
        // Utility class
    }

    public static boolean matches(CatalogPublication publication, String spaceId, String filter) {
        if (publication == null || !matchesSpace(publication, spaceId)) {
            return false;
        }

        // A blank filter, including null, keeps every publication in the space.
        if (StringUtils.isBlank(filter)) {
            return true;
        }

        String lowerCaseFilter = filter.toLowerCase(Locale.ROOT);
        return Stream //
                .of(publication.getName(), publication.getVersion(), publication.getPublisher(),
                        publication.getPublicationComment(), publication.getSpace(), publication.getRepositoryName(),
                        publication.getFolderPath()) //
                .filter(StringUtils::isNotEmpty) //
                .map(v -> v.toLowerCase(Locale.ROOT)) //
                .anyMatch(v -> v.contains(lowerCaseFilter));
    }

    private static boolean matchesSpace(CatalogPublication publication, String spaceId) {
        // A blank space id means no space restriction; otherwise the ids must be equal,
        // case-sensitively.
        return StringUtils.isBlank(spaceId) || StringUtils.equals(spaceId, publication.getSpaceId());
    }
}
