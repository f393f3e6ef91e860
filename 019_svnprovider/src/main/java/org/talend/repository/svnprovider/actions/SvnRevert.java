/*
 * Reverts the uncommitted local changes of the selected repository items in SVN. init walks the
 * selection, expanding folders recursively, and for each modified item that is not locked records
 * the file paths of its affected resources and the item itself. The action is enabled only when at
 * least one path was found. doRun asks for confirmation, then in one workspace operation detaches
 * the recorded items from their parent folders, reverts each path, deletes paths SVN no longer
 * tracks, refreshes the project and reports the new status. The two fields carry state from init
 * to doRun.
 */
package org.talend.repository.svnprovider.actions;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.URIHelper;
import org.talend.repository.svnprovider.SvnBaseRepositoryFactory;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.i18n.Messages;
import org.talend.repository.svnprovider.ui.SvnAction;
import org.talend.repository.svnprovider.utils.SVNUtil;

public class SvnRevert extends SvnAction {

    private static String SHOW_LABEL = Messages.getString("SvnRevert.revert"); //$NON-NLS-1$

    /**
     * Filled by init and read by doRun; cleared only once init gets past the node-type and SVN
     * checks.
     */
    private List<String> pathToRevert = new ArrayList<String>();

    private Set<Item> itemsToRevert = new HashSet<Item>();

    /**
     * Collects absolute file-system paths of every resource the repository's resource manager
     * lists as affected by the item's property, recursing into folder children; a folder adds no
     * path of its own. An item locked by this user or another contributes nothing unless the
     * repository context is editable as read-only.
     */
    private List<String> listItemsPathRelated(Item item) {
        List<String> paths = new ArrayList<String>();
        IResource pResource = null;
        if (item instanceof FolderItem) {
            FolderItem folderItem = (FolderItem) item;
            for (Object child : folderItem.getChildren()) {
                if (child instanceof Item) {
                    paths.addAll(listItemsPathRelated((Item) child));
                }
            }
        } else {
            ERepositoryStatus status = ProxyRepositoryFactory.getInstance().getStatus(item);
            if (!ProxyRepositoryFactory.getInstance().getRepositoryContext().isEditableAsReadOnly()) {
                if (status == ERepositoryStatus.LOCK_BY_USER || status == ERepositoryStatus.LOCK_BY_OTHER) {
                    return paths;
                }
            }
            XmiResourceManager xrm;
            xrm = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                    .getResourceManager();

            for (Resource resource : xrm.getAffectedResources(item.getProperty())) {
                if (resource != null) {
                    pResource = URIHelper.getFile(resource.getURI());
                    paths.add(pResource.getLocation().toPortableString());
                }
            }
        }
        return paths;
    }

    /**
     * Mirrors listItemsPathRelated with the same recursion and lock rule, but yields the items
     * themselves. An item is added once per non-null affected resource and the set keeps a single
     * copy, so an item without resources is left out.
     */
    private Set<Item> listItemsRelated(Item item) {
        Set<Item> items = new HashSet<Item>();
        if (item instanceof FolderItem) {
            FolderItem folderItem = (FolderItem) item;
            for (Object child : folderItem.getChildren()) {
                if (child instanceof Item) {
                    items.addAll(listItemsRelated((Item) child));
                }
            }
        } else {
            ERepositoryStatus status = ProxyRepositoryFactory.getInstance().getStatus(item);
            if (!ProxyRepositoryFactory.getInstance().getRepositoryContext().isEditableAsReadOnly()) {
                if (status == ERepositoryStatus.LOCK_BY_USER || status == ERepositoryStatus.LOCK_BY_OTHER) {
                    return items;
                }
            }
            XmiResourceManager xrm;
            xrm = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                    .getResourceManager();

            for (Resource resource : xrm.getAffectedResources(item.getProperty())) {
                if (resource != null) {
                    items.add(item);
                }
            }

        }
        return items;
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        setText(SHOW_LABEL);
        // Only the first element is type-checked here; later elements that are not nodes are
        // skipped in the loop below.
        if (!(selection.getFirstElement() instanceof RepositoryNode)) {
            setEnabled(false);
            return;
        }
        if (!isProjectInSvn()) {
            setEnabled(false);
            return;
        }
        this.pathToRevert.clear();
        this.itemsToRevert.clear();
        boolean canWork = !selection.isEmpty();
        if (canWork) {
            for (Object o : selection.toList()) {
                if (!(o instanceof RepositoryNode)) {
                    continue;
                }
                RepositoryNode node = (RepositoryNode) o;
                // Unmodified nodes are ignored, so a selection with nothing changed leaves both
                // fields empty and the action disabled.
                if (node.getObject() != null && node.getObject().isModified()) {
                    Property property = node.getObject().getProperty();
                    if (property != null) {
                        this.pathToRevert.addAll(listItemsPathRelated(property.getItem()));
                        this.itemsToRevert.addAll(listItemsRelated(property.getItem()));
                    }
                }
            }
        }
        setEnabled(!this.pathToRevert.isEmpty());
    }

    @Override
    protected void doRun() {
        activateHook();
        boolean revert = MessageDialog.openQuestion(DisplayUtils.getDefaultShell(false), "",//$NON-NLS-1$
                Messages.getString("SvnRevert.revertOrNot"));//$NON-NLS-1$
        if (revert) {
            final IWorkspaceRunnable op = new IWorkspaceRunnable() {

                @Override
                public void run(IProgressMonitor monitor) {
                    try {
                        boolean debug = CommonsPlugin.isDebugMode();
                        SVNUtil util = new SVNUtil();
                        SvnHandler svnHandler = util.getSvnHandler();
                        // Each recorded item is removed from its parent folder's children list
                        // before any file is reverted; items whose parent is not a folder are left
                        // in place.
                        for (Item itemForRevert : itemsToRevert) {
                            if (itemForRevert.getParent() instanceof FolderItem) {
                                ((FolderItem) itemForRevert.getParent()).getChildren().remove(itemForRevert);
                            }
                        }
                        for (String path : pathToRevert) {
                            if (debug) {
                                System.out.println("* Revert: " + path); //$NON-NLS-1$
                            }
                            svnHandler.revert(path);
                            if (!svnHandler.isInSvn(path)) {// if exist added in folder, will remove from svn
                                if (debug) {
                                    System.out.println("* Delete (since not anymore on svn): " + path); //$NON-NLS-1$
                                }
                                svnHandler.delete(path);
                            }
                        }

                        // Refreshes the whole project resource tree to infinite depth, so the
                        // workspace sees the reverted files before the status is reported.
                        ProjectManager.getInstance()
                                .getResourceProject(
                                        ProjectManager.getInstance().getCurrentProject().getEmfProject())
                                .refreshLocal(IResource.DEPTH_INFINITE, monitor);

                        // The static force-update flag is raised before the reverted paths are
                        // reported back to the repository.
                        SvnBaseRepositoryFactory.setForceUpdateStatus(true);
                        util.notifySvnStatusToRepository(pathToRevert);

                    } catch (Exception e) {
                        // Any failure stops the remaining paths and is shown in a message box, so
                        // the workspace operation itself still returns normally.
                        MessageBoxExceptionHandler.process(e);
                    }
                }
            };
            IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    IWorkspace workspace = ResourcesPlugin.getWorkspace();
                    try {
                        // Using the workspace root as the scheduling rule locks every resource for
                        // the whole operation, and AVOID_UPDATE defers resource change
                        // notifications until it ends.
                        ISchedulingRule schedulingRule = workspace.getRoot();
                        workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, monitor);
                    } catch (CoreException e) {
                        // The CoreException is wrapped because IRunnableWithProgress may throw
                        // only InvocationTargetException or InterruptedException.
                        throw new InvocationTargetException(e);
                    }
                }

            };

            try {
                // Runs in the UI thread (fork false) and cannot be cancelled; any exception raised
                // by the runnable goes to the exception handler.
                PlatformUI.getWorkbench().getProgressService().run(false, false, iRunnableWithProgress);
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
            desactivateHook();
        }
    }

}
