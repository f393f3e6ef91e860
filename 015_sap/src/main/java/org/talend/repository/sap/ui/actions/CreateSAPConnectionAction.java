package org.talend.repository.sap.ui.actions;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.ui.actions.metadata.AbstractCreateAction;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.sap.i18n.Messages;
import org.talend.repository.sap.ui.wizards.SAPConnectionWizard;

/**
 * Creates an SAP connection in the selected folder of the SAP connections, through the SAP connection wizard.
 */
public class CreateSAPConnectionAction extends AbstractCreateAction {

    protected static final int DEFAULT_WIZARD_WIDTH = 700;

    protected static final int DEFAULT_WIZARD_HEIGHT = 550;

    private static final String CREATE_LABEL = Messages.getString("CreateSAPConnectionAction.createLabel"); //$NON-NLS-1$

    public CreateSAPConnectionAction() {
        super();
        setText(CREATE_LABEL);
        setToolTipText(CREATE_LABEL);
    }

    /**
     * Enabled on the folders of the SAP connections unless the user only reads the project; the names of the items in
     * the folder are the names in use.
     */
    @Override
    protected void init(RepositoryNode node) {
        if (node.getType() == ENodeType.REPOSITORY_ELEMENT || node.getContentType() != ERepositoryObjectType.METADATA_SAPCONNECTIONS
                || ProxyRepositoryFactory.getInstance().isUserReadOnlyOnCurrentProject()) {
            setEnabled(false);
            return;
        }
        collectChildNames(node);
        setEnabled(true);
    }

    @Override
    protected void doRun() {
        SAPConnectionWizard wizard = new SAPConnectionWizard(PlatformUI.getWorkbench(), repositoryNode, getExistingNames());
        WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        wizardDialog.setPageSize(DEFAULT_WIZARD_WIDTH, DEFAULT_WIZARD_HEIGHT);
        if (wizardDialog.open() == Window.OK) {
            updateRepoSearchFilter(null);
        }
    }
}
