/*
 * A repository context-menu action that is enabled only on a single BRMS connection element and
 * opens the BRMS wizard on it in a modal dialog. init must run before doRun, because init sets the
 * repositoryNode that doRun hands to the wizard.
 */
package org.talend.repository.brms.ui.actions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.brms.i18n.Messages;
import org.talend.repository.brms.ui.wizards.BRMSWizard;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

/**
 * Opens the BRMS wizard on the BRMS connection of the selected node.
 */
public class EditBRMSConnectionAction extends AContextualAction {

    public EditBRMSConnectionAction() {
        setText(Messages.getString("EditBRMSConnectionAction.label")); //$NON-NLS-1$
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        // Only the first selected element is judged; the rest of a multi-selection is ignored.
        Object first = selection.getFirstElement();
        repositoryNode = first instanceof RepositoryNode ? (RepositoryNode) first : null;
        // A folder or system node with the BRMS content type fails the REPOSITORY_ELEMENT check,
        // so the action stays disabled on it.
        setEnabled(repositoryNode != null && repositoryNode.getType() == ENodeType.REPOSITORY_ELEMENT
                && ERepositoryObjectType.METADATA_FILE_BRMS.equals(repositoryNode.getObjectType()));
    }

    @Override
    protected void doRun() {
        // The wizard gets no workbench, and open() blocks until the wizard is finished or
        // cancelled.
        new WizardDialog(Display.getCurrent().getActiveShell(), new BRMSWizard(null, repositoryNode)).open();
    }
}
