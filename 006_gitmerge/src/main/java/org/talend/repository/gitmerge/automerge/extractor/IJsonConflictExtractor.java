package org.talend.repository.gitmerge.automerge.extractor;

/**
 * 
 * Conflict extractor for JSON files.
 */
public interface IJsonConflictExtractor extends ISingleFileConflictExtractor {

}
