/*
 * Service contract for telling git commit handling when handlers open or are disposed, and for
 * clearing its commit manager cache.
 */
package org.talend.repository.gitmerge.services;

import org.talend.core.IService;
import org.talend.repository.gitmerge.exceptions.CommitException;

public interface IGitCommitService extends IService {

    public void clearCommitManagerCache();

    public void onNewGitHandlerOpened(Object gitHandler) throws CommitException;

    public void onGitHandlerDisposed(Object gitHandler) throws CommitException;
}
