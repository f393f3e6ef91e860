// Stand-in for EGit's revision of a file in git: the version of a path in the index (stage 0), read with JGit.
package org.eclipse.egit.core.internal.storage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.team.core.history.IFileRevision;
import org.eclipse.team.core.history.provider.FileRevision;

public abstract class GitFileRevision extends FileRevision {

    private final String path;

    protected GitFileRevision(String path) {
        this.path = path;
    }

    /** The version of the path in the index of the repository. */
    public static GitFileRevision inIndex(Repository repository, String path) {
        return new IndexFileRevision(repository, path);
    }

    @Override
    public String getName() {
        return new Path(path).lastSegment();
    }

    public String getGitPath() {
        return path;
    }

    @Override
    public boolean isPropertyMissing() {
        return false;
    }

    @Override
    public IFileRevision withAllProperties(IProgressMonitor monitor) throws CoreException {
        return this;
    }

    private static final class IndexFileRevision extends GitFileRevision implements OpenWorkspaceVersionEnabled {

        private final Repository repository;

        IndexFileRevision(Repository repository, String path) {
            super(path);
            this.repository = repository;
        }

        @Override
        public Repository getRepository() {
            return repository;
        }

        @Override
        public IStorage getStorage(IProgressMonitor monitor) throws CoreException {
            return new IStorage() {

                @Override
                public InputStream getContents() throws CoreException {
                    try {
                        DirCacheEntry entry = repository.readDirCache().getEntry(getGitPath());
                        if (entry == null) {
                            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.egit.core", //$NON-NLS-1$
                                    getGitPath() + " is not in the index")); //$NON-NLS-1$
                        }
                        return new ByteArrayInputStream(repository.open(entry.getObjectId()).getBytes());
                    } catch (java.io.IOException e) {
                        throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.egit.core", e.getMessage(), e)); //$NON-NLS-1$
                    }
                }

                @Override
                public IPath getFullPath() {
                    return new Path(getGitPath());
                }

                @Override
                public String getName() {
                    return IndexFileRevision.this.getName();
                }

                @Override
                public boolean isReadOnly() {
                    return true;
                }

                @Override
                public <T> T getAdapter(Class<T> adapter) {
                    return null;
                }
            };
        }
    }
}
