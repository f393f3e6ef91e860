package org.talend.repository.gitmerge.automerge.extractor;

/**
 * 
 * This extractor will provides a conflict detection for the "properties" file type.
 */
public interface IPropertiesConflictExtractor extends ISingleFileConflictExtractor {

}
