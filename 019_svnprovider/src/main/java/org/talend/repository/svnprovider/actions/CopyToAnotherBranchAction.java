/*
 * Copies a single selected job-like repository element to another SVN branch. init stores the
 * selection and enables the action only for one element of an allowed type, in an SVN project and
 * the current main project, not deleted, and for a user who is not read-only. doRun builds the
 * list of target branches. When the working copy is on a tag, it first checks that each selected
 * item is committed and unmodified. It then opens a multi-switch dialog with the filtered branch
 * list, the project, the handler and the selection.
 */
package org.talend.repository.svnprovider.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.impl.PropertyImpl;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.svnprovider.i18n.Messages;
import org.talend.repository.svnprovider.ui.dialog.SVNMultiSwitchDialog;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.talend.repository.ui.actions.AContextualAction;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info;

public class CopyToAnotherBranchAction extends AContextualAction {

    private static String SHOW_LABEL = Messages.getString("CopyToAnotherBranchAction.copyToBranch"); //$NON-NLS-1$

    /**
     * Set in doRun only when a selection is present, and then passed to the switch dialog.
     */
    private SvnHandler svnHandler;

    private Project project;

    private List<DirEntry> dirEntryList;

    private RepositoryNode selectedNode;

    private IStructuredSelection selection;

    public CopyToAnotherBranchAction() {
    }

    @Override
    protected void doRun() {

        SVNUtil svnUtil = new SVNUtil();
        dirEntryList = svnUtil.getDirEntryList();
        // Targets leave out the branch currently checked out and any entry whose path contains
        // "tags". For example, with current branch /branches/b1, the entries /trunk, /branches/b1
        // and /tags/v1 leave only /trunk.
        List<DirEntry> dirList = new ArrayList<DirEntry>();
        String currentBranch = svnUtil.getCurrentBranch();
        for (DirEntry entry : dirEntryList) {
            if (entry.getPath().equals(currentBranch) || entry.getPath().contains("tags")) { //$NON-NLS-1$
                continue;
            }
            dirList.add(entry);
        }

        project = svnUtil.getProject();
        Shell activeShell = Display.getCurrent().getActiveShell();

        // Stays true unless the tag check below fails, so outside a tag no per-item check runs and
        // the dialog opens directly.
        boolean canCopyToBranch = true;
        try {
            if (selection != null) {
                IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
                svnHandler = svnUtil.getSvnHandler();
                for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
                    // Each selected element is cast to RepositoryNode, while init type-checks only
                    // the first one.
                    RepositoryNode node = (RepositoryNode) iterator.next();
                    IRepositoryViewObject object = node.getObject();
                    Property property = object.getProperty();
                    boolean inTag = false;
                    // A current branch path starting with /tags means the working copy is on a
                    // tag, and only then are the items checked one by one.
                    if (currentBranch != null && currentBranch.startsWith("/tags")) { //$NON-NLS-1$
                        inTag = true;
                    }
                    if (inTag) {
                        IProject physProject = ResourceModelUtils.getProject(project);
                        IPath itemPath = physProject.getLocation().append(this.getSourcePath(object));

                        try {
                            Info info = svnUtil.getSvnHandler().info(itemPath.toPortableString());
                            // A last changed revision of -1 means SVN reports no committed
                            // revision for the file, so the copy is refused; a ClientException
                            // from the info call refuses it too.
                            canCopyToBranch = info.getLastChangedRevision() != -1 ? true : false;
                        } catch (ClientException e) {
                            canCopyToBranch = false;
                        }

                        if (canCopyToBranch) {
                            canCopyToBranch = !factory.isModified(property);
                        }

                        // Stops at the first item that fails, since a single failure blocks the
                        // whole copy and the dialog below is never opened.
                        if (!canCopyToBranch) {
                            break;
                        }
                    }
                }

            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }

        if (!canCopyToBranch) {
            MessageDialog.openInformation(activeShell, "",
                    "Some selected items are modified ,can't copy to other branches");
            return;
        }

        SVNMultiSwitchDialog dialog = new SVNMultiSwitchDialog(activeShell, getViewPart(), dirList, project, svnHandler, false,
                true, selection);

        dialog.open();
    }

    /**
     * Derives the item's path relative to the project by cutting the property's resource URI at
     * the first occurrence of the object type's folder name. For example, if that folder were
     * process, platform:/resource/P/process/j_0.1.properties gives process/j_0.1.properties. A
     * property without a resource uses its proxy URI, and the text from # on is dropped, so
     * .../process/j.properties#/0 gives process/j.properties. If neither branch applies, the empty
     * string is returned.
     */
    private String getSourcePath(IRepositoryViewObject obj) {
        String sourceFilePath = "";

        if (obj.getProperty().eResource() != null) {

            URI uri = obj.getProperty().eResource().getURI();

            sourceFilePath = uri.toString()
                    .substring(uri.toString().indexOf((obj).getRepositoryObjectType().getFolder()));
        } else if (obj.getProperty() instanceof PropertyImpl) {
            PropertyImpl imp = (PropertyImpl) (obj).getProperty();
            URI uri = imp.eProxyURI();
            sourceFilePath = uri.toString()
                    .substring(uri.toString().indexOf((obj).getRepositoryObjectType().getFolder()));
            sourceFilePath = sourceFilePath.substring(0, sourceFilePath.indexOf("#"));
        }

        if (sourceFilePath == null) {
            sourceFilePath = ""; //$NON-NLS-1$
        }
        return sourceFilePath;
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        // The label is set and the selection is stored before any early return, so doRun always
        // works on the latest selection.
        setText(SHOW_LABEL);

        this.selection = selection;

        if (!(selection.getFirstElement() instanceof RepositoryNode)) {
            setEnabled(false);
            return;
        }

        if (!new SVNUtil().isSVNProject()) {
            setEnabled(false);
            return;
        }

        RepositoryNode node = (RepositoryNode) selection.getFirstElement();
        this.selectedNode = node;

        setImageDescriptor(ImageProvider.getImageDesc(ECoreImage.COPY_ICON));

        // Only a single selected node qualifies, and a user who is read-only on the current
        // project disables it regardless.
        boolean canWork = !selection.isEmpty() && selection.size() == 1;

        IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        if (factory.isUserReadOnlyOnCurrentProject()) {
            canWork = false;
        }

        if (canWork) {
            // Only repository elements pass, and only if their type is one of the nine listed
            // process, joblet, route, routelet or resources types; every other node kind disables
            // the action.
            switch (node.getType()) {
            case REPOSITORY_ELEMENT:
                if (node.getObjectType() != ERepositoryObjectType.PROCESS
                        && node.getObjectType() != ERepositoryObjectType.JOBLET
                        && node.getObjectType() != ERepositoryObjectType.SPARK_JOBLET
                        && node.getObjectType() != ERepositoryObjectType.SPARK_STREAMING_JOBLET
                        && node.getObjectType() != ERepositoryObjectType.PROCESS_MR
                        && node.getObjectType() != ERepositoryObjectType.PROCESS_STORM
                        && node.getObjectType() != ERepositoryObjectType.PROCESS_ROUTE
                        && node.getObjectType() != ERepositoryObjectType.PROCESS_ROUTELET
                        && node.getObjectType() != ERepositoryObjectType.RESOURCES) {
                    canWork = false;
                }
                break;
            default:
                canWork = false;
                break;
            }

            if (canWork) {
                ProjectManager pManager = ProjectManager.getInstance();
                // Nodes outside the current main project disable the action.
                if (!pManager.isInCurrentMainProject(node)) {
                    canWork = false;
                }
            }
            // A node whose object has repository status DELETED cannot be copied; the null check
            // lets nodes without an object pass this test.
            if (canWork && node.getObject() != null
                    && ProxyRepositoryFactory.getInstance().getStatus(node.getObject()) == ERepositoryStatus.DELETED) {
                canWork = false;
            }

        }
        setEnabled(canWork);
    }

}
