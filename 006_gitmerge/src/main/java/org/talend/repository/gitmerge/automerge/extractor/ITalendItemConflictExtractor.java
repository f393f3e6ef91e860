package org.talend.repository.gitmerge.automerge.extractor;

/**
 * The extractor for talend items.
 * 
 */
public interface ITalendItemConflictExtractor extends IMultiFileConflictExtractor {
}
