/*
 * Concrete JSON conflict extractor that adds nothing to AbsJsonConflictExtractor.
 */
package org.talend.repository.gitmerge.automerge.extractor;

public class JsonConflictExtractor extends AbsJsonConflictExtractor {

}
