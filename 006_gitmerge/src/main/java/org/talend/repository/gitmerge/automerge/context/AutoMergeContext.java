package org.talend.repository.gitmerge.automerge.context;

/**
 * Concrete context that adds nothing beyond the base fields and setters.
 */
public class AutoMergeContext extends AbsAutoMergeContext {

    // nothing in default

}
