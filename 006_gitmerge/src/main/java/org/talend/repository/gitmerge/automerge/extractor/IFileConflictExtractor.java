package org.talend.repository.gitmerge.automerge.extractor;

/**
 * 
 * Conflict extractor for a single file, comparing the left side and the right side. If must extract properties please
 * use {@link IPropertiesConflictExtractor}
 * 
 */
public interface IFileConflictExtractor extends ISingleFileConflictExtractor {

}
