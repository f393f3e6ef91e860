/*
 * Concrete properties conflict extractor that adds nothing to AbsPropertiesConflictExtractor.
 */
package org.talend.repository.gitmerge.automerge.extractor;

public class PropertiesConflictExtractor extends AbsPropertiesConflictExtractor {
}
