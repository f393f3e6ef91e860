package org.talend.repository.gitmerge.automerge.extractor;

/**
 * Concrete form of AbsTalendItemConflictExtractor. It adds no behaviour of its own.
 */
public class TalendItemConflictExtractor extends AbsTalendItemConflictExtractor {

}
