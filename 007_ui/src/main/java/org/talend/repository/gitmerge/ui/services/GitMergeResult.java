package org.talend.repository.gitmerge.ui.services;

import org.talend.repository.gitmerge.services.AbstractMergeResult;

/**
 * The result of one conflict resolution run handed back by the merge UI service.
 */
public class GitMergeResult extends AbstractMergeResult {

}
