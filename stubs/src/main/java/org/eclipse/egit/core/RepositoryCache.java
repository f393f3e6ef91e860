// Stand-in for EGit's repository cache: the repositories known to the IDE, keyed by their git folder.
package org.eclipse.egit.core;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jgit.lib.Repository;

public class RepositoryCache {

    public static final RepositoryCache INSTANCE = new RepositoryCache();

    private final Map<File, Reference<Repository>> repositoryCache = new ConcurrentHashMap<>();

    private final ReferenceQueue<Repository> queue = new ReferenceQueue<>();

    /** A weak entry of the cache; the handle keeps the repository reachable while the IDE holds it. */
    public static class RepositoryReference extends WeakReference<Repository> {

        private final RepositoryHandle handle;

        public RepositoryReference(RepositoryHandle handle, Repository repository, ReferenceQueue<Repository> queue) {
            super(repository, queue);
            this.handle = handle;
        }
    }
}
