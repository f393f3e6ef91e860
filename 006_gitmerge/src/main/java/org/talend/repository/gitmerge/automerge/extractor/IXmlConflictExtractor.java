package org.talend.repository.gitmerge.automerge.extractor;

/**
 * An extractor for xml file.
 * 
 */
public interface IXmlConflictExtractor extends ISingleFileConflictExtractor {
}
