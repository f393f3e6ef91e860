/*
 * Every throwing operation has the same shape: it turns an Eclipse resource into the absolute path
 * of its local file, calls the matching SvnHandler method, and rethrows a ClientException through
 * wrap. isInSvn and isSVNUrlExists return a boolean and do not throw. Two project-keyed maps track
 * successful commits: commit fills them, getLastCommitRevision reads one of them, and
 * resetNbCommitSinceLastUpdate clears both. getSvnLocalPath is static and resolves EMF resource
 * URIs through the workspace root rather than the delegate.
 */
package org.talend.repository.svnprovider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.talend.commons.exception.PersistenceException;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClientInterface;
import org.tigris.subversion.javahl.Status;

/**
 * Workspace-level face of an SvnHandler: takes Eclipse resources, turns client errors into
 * PersistenceException (authentication failures into SvnAuthorizationException), and remembers per
 * project the commits made since the last update.
 */
public class SvnEclipseHandler {

    /**
     * Public and not final, so other code can replace it. Apart from the two getters and
     * getSvnLocalPath, every method dereferences it without a null check, so it must be non-null
     * before any of them runs.
     */
    public SvnHandler delegate;

    /**
     * Holds only revisions greater than zero that commit got back. A project has no entry until
     * its first such commit, and the entry is removed again on reset.
     */
    private final Map<IProject, Long> lastCommitRevision = new HashMap<IProject, Long>();

    /**
     * Raised by one on each recorded commit and cleared together with lastCommitRevision, so both
     * maps always hold entries for the same projects.
     */
    private final Map<IProject, Integer> nbCommitSinceLastUpdate = new HashMap<IProject, Integer>();

    public SvnEclipseHandler(SvnHandler delegate) {
        this.delegate = delegate;
    }

    public SvnHandler getSvnHandler() {
        return delegate;
    }

    public SVNClientInterface getSvnClient() {
        return delegate == null ? null : delegate.getSvnClient();
    }

    public void setMode(int mode) {
        delegate.setMode(mode);
    }

    /**
     * The delegate decides whether the error is an authentication failure. The exception is
     * returned rather than thrown so that callers write "throw wrap(e)" and the compiler sees that
     * branch end.
     */
    private PersistenceException wrap(ClientException e) {
        if (delegate.isAuthentificationException(e)) {
            return new SvnAuthorizationException(e);
        }
        return new PersistenceException(e);
    }

    /**
     * Uses the file-system location, not the workspace path, because the delegate works on the
     * local working copy. getLocation returns null when Eclipse cannot determine a local location,
     * and the call would then throw NullPointerException; isInSvn(IResource) checks for this
     * first.
     */
    private static String path(IResource resource) {
        return resource.getLocation().toOSString();
    }

    public Info info(IResource resource) throws PersistenceException {
        return info(path(resource));
    }

    public Info info(String path) throws PersistenceException {
        try {
            return delegate.info(path);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    public Status[] status(IProject project) throws PersistenceException {
        return status(project, false);
    }

    /**
     * onServer is passed straight to the delegate; the one-argument overload passes false.
     */
    public Status[] status(IProject project, boolean onServer) throws PersistenceException {
        try {
            return delegate.status(path(project), onServer);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    /**
     * Asks about one path, used exactly as given, instead of the whole project tree.
     */
    public Status status(IProject project, String path, boolean onServer) throws PersistenceException {
        try {
            return delegate.singleStatus(path, onServer);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    public void update(IProject project) throws PersistenceException {
        update(path(project));
    }

    public void update(String path) throws PersistenceException {
        try {
            delegate.update(path);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    /**
     * Checks url out at the given revision into the project's local folder.
     */
    public void checkOut(String url, long revision, IProject project) throws PersistenceException {
        try {
            delegate.checkOut(url, revision, path(project));
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    /**
     * Switches the project's working copy to url at HEAD; recurse is passed through unchanged.
     */
    public void doSwitch(String url, IProject project, boolean recurse) throws PersistenceException {
        try {
            delegate.doSwitch(path(project), url, Revision.HEAD, recurse);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    public DirEntry[] list(String url) throws PersistenceException {
        try {
            return delegate.list(url);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    public void mkdir(String[] urls, String message) throws PersistenceException {
        try {
            delegate.mkdir(urls, message);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    public void move(String source, String target) throws PersistenceException {
        try {
            delegate.move(source, target);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    public void move(IResource source, IResource target) throws PersistenceException {
        move(path(source), target.getLocation().toOSString());
    }

    /**
     * Resolves every source before calling the delegate. A source without a location therefore
     * fails before any move starts.
     */
    public void moveMulti(IResource[] sources, IFolder target) throws PersistenceException {
        String[] paths = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            paths[i] = path(sources[i]);
        }
        try {
            delegate.moveMulti(paths, path(target));
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    public void delete(String path) throws PersistenceException {
        try {
            delegate.delete(path);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    public void delete(IResource resource) throws PersistenceException {
        delete(path(resource));
    }

    public void add(IResource resource) throws PersistenceException {
        try {
            delegate.add(path(resource));
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    /**
     * A null resource or a null location gives false without calling the delegate.
     */
    public boolean isInSvn(IResource resource) {
        return resource != null && resource.getLocation() != null && isInSvn(path(resource));
    }

    public boolean isInSvn(String path) {
        return delegate.isInSvn(path);
    }

    /**
     * True when the server answers info for the url; any error counts as absent.
     */
    public boolean isSVNUrlExists(String url) {
        try {
            return delegate.info(url) != null;
        } catch (ClientException e) {
            return false;
        }
    }

    public void revert(String path) throws PersistenceException {
        try {
            delegate.revert(path);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    /**
     * Differs from revert only by calling the delegate's two-argument revert with true.
     */
    public void revertAll(String path) throws PersistenceException {
        try {
            delegate.revert(path, true);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    /**
     * Afterwards getLastCommitRevision returns 0 for the project until the next recorded commit.
     */
    public void resetNbCommitSinceLastUpdate(IProject project) {
        nbCommitSinceLastUpdate.remove(project);
        lastCommitRevision.remove(project);
    }

    /**
     * The revision of the last commit made through this handler since the last update of the
     * project, or 0 when there was none.
     */
    public long getLastCommitRevision(IProject project) {
        Long revision = lastCommitRevision.get(project);
        return revision == null ? 0 : revision;
    }

    public void commit(IProject project, Collection<String> files, String message, Map<String, String> revProps)
            throws PersistenceException {
        try {
            // The collection is copied into an array for the delegate. If the delegate throws,
            // both maps stay as they were.
            long revision = delegate.commit(files.toArray(new String[files.size()]), message, revProps);
            // Only a positive revision is recorded. For example, commits that return 15 and then
            // 16 leave revision 16 and a count of 2, while a commit that returns 0 changes
            // nothing.
            if (revision > 0) {
                lastCommitRevision.put(project, revision);
                Integer nb = nbCommitSinceLastUpdate.get(project);
                // A null count means this is the first recorded commit since the last reset, so
                // the count starts at 1.
                nbCommitSinceLastUpdate.put(project, nb == null ? 1 : nb + 1);
            }
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    public void copy(String source, IFile target, long revision) throws PersistenceException {
        try {
            delegate.copy(source, target.getLocation().toOSString(), revision);
        } catch (ClientException e) {
            throw wrap(e);
        }
    }

    /**
     * The file system path of an EMF resource of the workspace, or null when it has none.
     */
    public static String getSvnLocalPath(Resource resource) {
        if (resource == null || resource.getURI() == null) {
            return null;
        }
        URI uri = resource.getURI();
        // A file URI maps directly to its path. The result is in portable form with forward
        // slashes.
        if (uri.isFile()) {
            return new Path(uri.toFileString()).toPortableString();
        }
        // A platform URI such as platform:/resource/P/a.item becomes the workspace file /P/a.item,
        // and toPlatformString(true) decodes escaped characters. The file's location is null when
        // it has no local file. Any other URI scheme also gives null.
        if (uri.isPlatformResource()) {
            IPath location = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)))
                    .getLocation();
            return location == null ? null : location.toPortableString();
        }
        return null;
    }
}
