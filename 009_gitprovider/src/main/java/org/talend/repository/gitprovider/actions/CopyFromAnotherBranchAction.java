/*
 * Repository-tree context action that opens CopyFromBranchWizard for the node selected in a Git
 * project. init stores the selection and decides whether the action is enabled, based on the
 * project's Git mode, the user's rights and the kind of node selected. doRun then builds the
 * wizard from the current project, a freshly fetched GitHandler and that stored selection, so init
 * must have run before doRun. The constructor sets the label and icon and creates the GITUtil that
 * both methods use.
 */
package org.talend.repository.gitprovider.actions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.dialog.CopyFromBranchWizard;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.GITUtil;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

public class CopyFromAnotherBranchAction extends AContextualAction {

    /**
     * Created once in the constructor; it answers the Git-project check and supplies the current
     * Project to init and doRun.
     */
    private GITUtil gitUtil;

    /**
     * Saved at the top of init, before any early return, so it is kept even when the action ends
     * up disabled; doRun hands it unchanged to the wizard.
     */
    private IStructuredSelection selection;

    public CopyFromAnotherBranchAction() {
        this.setText(Messages.getString("CopyFromAnotherBranchAction.copyFromBranch")); //$NON-NLS-1$
        setImageDescriptor(ImageProvider.getImageDesc(ECoreImage.COPY_ICON));
        gitUtil = new GITUtil();
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        this.selection = selection;
        // Non-Git projects and read-only Git handlers return at once with the action disabled, so
        // none of the node checks below run.
        if (!gitUtil.isGITProject()) {
            setEnabled(false);
            return;
        }
        Project project = gitUtil.getProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        if (GitHandler.READONLY_MODE == gitHandler.getMode()) {
            setEnabled(false);
            return;
        }
        // Starts false, and the nested checks below are the only way it becomes true.
        boolean enabled = false;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structSelection = (IStructuredSelection) selection;
            IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            // Exactly one element must be selected; selecting two nodes leaves the action
            // disabled.
            if (structSelection != null && structSelection.size() == 1) {
                Object firstElement = structSelection.getFirstElement();
                if (firstElement instanceof RepositoryNode) {
                    RepositoryNode repositoryNode = (RepositoryNode) firstElement;
                    // The user must have write rights on the current project, and the node must
                    // belong to the current main project rather than to a referenced one.
                    if (!factory.isUserReadOnlyOnCurrentProject()
                            && ProjectManager.getInstance().isInCurrentMainProject(repositoryNode)) {
                        ENodeType nodeType = repositoryNode.getType();
                        // A system folder, simple folder or repository element qualifies by its
                        // node type alone; a node of any other type qualifies only if its content
                        // type is METADATA or CODE.
                        if (ENodeType.SYSTEM_FOLDER.equals(nodeType)
                                || ENodeType.REPOSITORY_ELEMENT.equals(nodeType)
                                || ENodeType.SIMPLE_FOLDER.equals(nodeType)
                                || ERepositoryObjectType.METADATA.equals(repositoryNode.getContentType())
                                || ERepositoryObjectType.CODE.equals(repositoryNode.getContentType())) {
                            enabled = true;
                            // These two checks run after a match and can switch it back off: a
                            // node whose object is marked deleted is disabled, and so is a node
                            // whose CONTENT_TYPE property is REFERENCED_PROJECTS.
                            if (repositoryNode.getObject() != null && repositoryNode.getObject().isDeleted()) {
                                enabled = false;
                            }
                            if (ERepositoryObjectType.REFERENCED_PROJECTS.equals(repositoryNode
                                    .getProperties(EProperties.CONTENT_TYPE))) {
                                enabled = false;
                            }
                        }
                    }
                }
            }
        }
        setEnabled(enabled);
    }

    @Override
    protected void doRun() {
        // The handler is looked up again at run time instead of being kept from init.
        Project project = gitUtil.getProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);

        CopyFromBranchWizard wizard = new CopyFromBranchWizard(project, gitHandler, selection);
        // The dialog is parented to the active shell of the current display, so doRun must be
        // called on the UI thread.
        WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
        dialog.open();
    }
}
