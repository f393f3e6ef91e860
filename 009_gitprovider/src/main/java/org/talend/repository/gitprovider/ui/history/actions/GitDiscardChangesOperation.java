/*
 * Checks out the files of some workspace resources as they were at a given revision, then
 * refreshes the projects holding them. The resources are turned into paths relative to the git
 * work tree, and only those inside it go to the checkout. Nothing is checked out when no resource
 * maps to such a path. getSchedulingRule gives the rule a job running execute should hold,
 * covering the same projects that execute refreshes.
 */
package org.talend.repository.gitprovider.ui.history.actions;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jgit.lib.Repository;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.history.commands.CheckoutHistory;

/**
 * Takes the files of the resources as they were in a revision and writes them into the temp folder of their project
 * (for the history to rewrite the item from), then refreshes those projects.
 */
public class GitDiscardChangesOperation {

    private final IResource[] resources;

    private final String revision;

    public GitDiscardChangesOperation(IResource[] resources, String revision) {
        // A null array becomes empty, so the loops below need no null check; an empty input then
        // does nothing in execute and gets the workspace root as its rule.
        this.resources = resources == null ? new IResource[0] : resources;
        this.revision = revision;
    }

    public void execute(IProgressMonitor monitor) throws CoreException {
        GitHandler gitHandler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());
        Repository repository;
        try {
            repository = gitHandler.getRepository();
        } catch (Exception e) {
            // Failures reading the current project's repository are wrapped in a CoreException
            // carrying this bundle's id, so callers handle a single exception type.
            throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider.ui", e.getMessage(), e)); //$NON-NLS-1$
        }
        CheckoutHistory checkout = new CheckoutHistory(repository).setStartPoint(revision);
        // Records whether at least one resource gave a path; the checkout is skipped otherwise.
        boolean any = false;
        for (IResource resource : resources) {
            String path = getRepoRelativePath(repository, resource);
            if (path != null) {
                checkout.addPath(path);
                any = true;
            }
        }
        // Resources outside the work tree, or with no local location, add no path, so an input
        // made only of those ends here.
        if (!any) {
            return;
        }
        try {
            checkout.doCheckout();
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.gitprovider.ui", e.getMessage(), e)); //$NON-NLS-1$
        }
        // Refreshing after the checkout lets the workspace see files that were rewritten on disk;
        // a project is refreshed once for each of its resources.
        for (IResource resource : resources) {
            resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
        }
    }

    /** The path of the resource in the work tree of the repository, or null when it is outside. */
    static String getRepoRelativePath(Repository repository, IResource resource) {
        // A resource with no location in the local file system cannot be mapped to a file of the
        // work tree.
        IPath location = resource.getLocation();
        if (location == null) {
            return null;
        }
        IPath workTree = new Path(repository.getWorkTree().getAbsolutePath());
        if (!workTree.isPrefixOf(location)) {
            return null;
        }
        // Example: a work tree of /ws/repo has 2 segments, so /ws/repo/DEMO/process/a.item becomes
        // DEMO/process/a.item; dropping the device removes a drive letter on Windows, and '/' is
        // the separator git paths use.
        return location.removeFirstSegments(workTree.segmentCount()).setDevice(null).toString().replace(File.separatorChar,
                '/');
    }

    /** The projects of the resources, whose temp folders are written. */
    public ISchedulingRule getSchedulingRule() {
        // MultiRule.combine with a null first rule returns the second, so one resource yields just
        // its project.
        ISchedulingRule rule = null;
        for (IResource resource : resources) {
            rule = MultiRule.combine(rule, resource.getProject());
        }
        return rule == null ? ResourcesPlugin.getWorkspace().getRoot() : rule;
    }
}
