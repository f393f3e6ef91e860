/*
 * Concrete XML conflict extractor that adds nothing to AbsXmlConflictExtractor.
 */
package org.talend.repository.gitmerge.automerge.extractor;

public class XmlConflictExtractor extends AbsXmlConflictExtractor {

}
