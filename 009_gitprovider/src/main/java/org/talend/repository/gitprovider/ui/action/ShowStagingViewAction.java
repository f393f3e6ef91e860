/*
 * Contextual repository action that opens the git staging view. init enables it only for a git
 * project whose handler is in neither read-only nor normal mode, and only when exactly one
 * repository node is selected. That node must belong to the current main project, and the user
 * must not be read-only on it. It must also be a system folder, repository element, simple folder,
 * or metadata or code content, while deleted objects and the referenced-projects node stay
 * disabled. run ignores the selection and always opens the same view.
 */
package org.talend.repository.gitprovider.ui.action;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.GitImages;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.remoteprovider.RemoteHandler;
import org.talend.repository.ui.actions.AContextualAction;

@SuppressWarnings("restriction")
public class ShowStagingViewAction extends AContextualAction {

    /**
     * Resolved once, when the class is loaded.
     */
    private static final String LABEL = Messages.getString("ShowStagingViewAction.commit");

    public ShowStagingViewAction() {
        super();
        setText(LABEL);
        setImageDescriptor(GitImages.getImageDescriptor(GitImages.IMAGE_COMMIT));
    }

    @Override
    public void run() {
        IGitMergeUIService.get().showStagingView(null);
    }

    public void init(TreeViewer viewer, IStructuredSelection selection) {
        GITUtil gitUtil = new GITUtil();
        // Projects that are not git projects keep the action disabled.
        if (!gitUtil.isGITProject()) {
            setEnabled(false);
            return;
        }

        GitHandler gitHandler = GitHandlerFactory.getHandler(gitUtil.getProject());
        int mode = gitHandler.getMode();
        // Read-only mode, checked against the GitHandler constant, and normal mode, checked
        // against the RemoteHandler constant, both disable the action.
        if (GitHandler.READONLY_MODE == gitHandler.getMode() || RemoteHandler.NORMAL_MODE == mode) {
            setEnabled(false);
            return;
        }

        boolean enabled = false;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structSelection = (IStructuredSelection) selection;
            IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            // Anything other than exactly one selected element leaves the action disabled.
            if (structSelection != null && structSelection.size() == 1) {
                Object firstElement = structSelection.getFirstElement();
                if (firstElement instanceof RepositoryNode) {
                    RepositoryNode repositoryNode = (RepositoryNode)firstElement;
                    // All three must hold: the user can write to the current project, the node is
                    // in the current main project, and the node has one of the listed node types
                    // or content types.
                    if ((!factory.isUserReadOnlyOnCurrentProject())
                            && ProjectManager.getInstance().isInCurrentMainProject(repositoryNode)
                            && (IRepositoryNode.ENodeType.SYSTEM_FOLDER.equals(repositoryNode.getType())
                            || IRepositoryNode.ENodeType.REPOSITORY_ELEMENT.equals(repositoryNode.getType())
                            || IRepositoryNode.ENodeType.SIMPLE_FOLDER.equals(repositoryNode.getType())
                            || ERepositoryObjectType.METADATA.equals(repositoryNode.getContentType())
                            || ERepositoryObjectType.CODE.equals(repositoryNode.getContentType()))) {
                        enabled = true;
                        // Two cases override the match: a node whose object is deleted, and a node
                        // whose content type is REFERENCED_PROJECTS, both end disabled. Example: a
                        // deleted job element matches the type test but is still disabled.
                        if (repositoryNode.getObject() != null && repositoryNode.getObject().isDeleted()) {
                            enabled = false;
                        }
                        if (ERepositoryObjectType.REFERENCED_PROJECTS.equals(repositoryNode.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE))) {
                            enabled = false;
                        }
                    }
                }
            }
        }
        setEnabled(enabled);
    }

    /**
     * Left empty because the action's work is done in run.
     */
    protected void doRun() {
        // nothing.
    }

}
