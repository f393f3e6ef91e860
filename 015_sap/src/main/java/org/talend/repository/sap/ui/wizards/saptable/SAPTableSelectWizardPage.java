package org.talend.repository.sap.ui.wizards.saptable;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.metadata.builder.connection.SAPConnection;
import org.talend.repository.sap.SAPClientManager;
import org.talend.repository.sap.i18n.Messages;

/**
 * Wizard page to search SAP tables and retrieve the checked ones into the temporary connection. It is complete once
 * every checked table is retrieved.
 */
public class SAPTableSelectWizardPage extends WizardPage {

    protected final SAPClientManager clientManager;

    protected final SAPConnection tempConnection;

    private SAPTableSelectForm form;

    public SAPTableSelectWizardPage(SAPClientManager clientManager, SAPConnection tempConnection) {
        super("SAPTableSelectWizardPage"); //$NON-NLS-1$
        this.clientManager = clientManager;
        this.tempConnection = tempConnection;
        setTitle(Messages.getString("SAPTableSelectForm.title")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        form = new SAPTableSelectForm(parent, this, clientManager, tempConnection);
        setControl(form);
    }

    public SAPTableSelectForm getForm() {
        return form;
    }
}
