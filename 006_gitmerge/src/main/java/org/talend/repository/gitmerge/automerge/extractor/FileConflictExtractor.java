package org.talend.repository.gitmerge.automerge.extractor;

/**
 * Concrete file conflict extractor, using the default behaviour of {@link AbsFileConflictExtractor}.
 */
public class FileConflictExtractor extends AbsFileConflictExtractor {

}
