package org.talend.repository.gitmerge.automerge.extractor;

/**
 * 
 * This extractor will process all file resources for an register conflict item like "job" from different left and right
 * branch
 * 
 */
public interface IMultiFileConflictExtractor extends IConflictExtractor {

}
