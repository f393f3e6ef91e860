// Stand-in for EGit's repository handle: a Repository that hands every call on to the repository it wraps.
package org.eclipse.egit.core;

import java.io.IOException;
import java.util.Set;

import org.eclipse.jgit.attributes.AttributesNodeProvider;
import org.eclipse.jgit.lib.BaseRepositoryBuilder;
import org.eclipse.jgit.lib.ObjectDatabase;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RefDatabase;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;

public class RepositoryHandle extends Repository {

    private final Repository delegate;

    public RepositoryHandle(Repository delegate) {
        super(toBuilder(delegate));
        this.delegate = delegate;
    }

    private static BaseRepositoryBuilder toBuilder(Repository repository) {
        BaseRepositoryBuilder builder = new BaseRepositoryBuilder();
        builder.setGitDir(repository.getDirectory());
        builder.setFS(repository.getFS());
        if (!repository.isBare()) {
            builder.setWorkTree(repository.getWorkTree());
            builder.setIndexFile(repository.getIndexFile());
        } else {
            builder.setBare();
        }
        return builder;
    }

    @Override
    public void create(boolean bare) throws IOException {
        delegate.create(bare);
    }

    @Override
    public String getIdentifier() {
        return delegate.getIdentifier();
    }

    @Override
    public ObjectDatabase getObjectDatabase() {
        return delegate.getObjectDatabase();
    }

    @Override
    public RefDatabase getRefDatabase() {
        return delegate.getRefDatabase();
    }

    @Override
    public StoredConfig getConfig() {
        return delegate.getConfig();
    }

    @Override
    public AttributesNodeProvider createAttributesNodeProvider() {
        return delegate.createAttributesNodeProvider();
    }

    @Override
    public void scanForRepoChanges() throws IOException {
        delegate.scanForRepoChanges();
    }

    @Override
    public void notifyIndexChanged(boolean internal) {
        delegate.notifyIndexChanged(internal);
    }

    @Override
    public ReflogReader getReflogReader(String refName) throws IOException {
        return delegate.getReflogReader(refName);
    }

    @Override
    public Set<ObjectId> getAdditionalHaves() throws IOException {
        return delegate.getAdditionalHaves();
    }

    @Override
    public String shortenRemoteBranchName(String refName) {
        return delegate.shortenRemoteBranchName(refName);
    }
}
