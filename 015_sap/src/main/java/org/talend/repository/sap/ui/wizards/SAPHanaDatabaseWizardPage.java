/*
 * Wraps SAPHanaDatabaseForm in a JFace wizard page and ties the form's validation status to page
 * completion and messages. createControl builds the form, makes it read-only when the repository
 * object is not editable, and installs a check listener. It runs an initial check only for a
 * labelled item.
 */
package org.talend.repository.sap.ui.wizards;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.metadata.IMetadataContextModeManager;
import org.talend.core.model.properties.SAPConnectionItem;
import org.talend.core.runtime.util.SharedStudioUtils;
import org.talend.metadata.managment.ui.wizard.AbstractForm;
import org.talend.repository.sap.i18n.Messages;

public class SAPHanaDatabaseWizardPage extends WizardPage {

    private SAPConnectionItem sapConnectionItem;

    private SAPHanaDatabaseForm sapHanaDatabaseForm;

    private final String[] existingNames;

    private final boolean isRepositoryObjectEditable;

    private IMetadataContextModeManager contextModeManager;

    public SAPHanaDatabaseWizardPage(SAPConnectionItem connectionItem, boolean isRepositoryObjectEditable,
            String[] existingNames, IMetadataContextModeManager contextModeManager) {

        super("wizardPage"); //$NON-NLS-1$

        this.sapConnectionItem = connectionItem;
        this.existingNames = existingNames;
        this.isRepositoryObjectEditable = isRepositoryObjectEditable;
        this.contextModeManager = contextModeManager;
    }

    @Override
    public void createControl(Composite parent) {
        // Form
        sapHanaDatabaseForm = new SAPHanaDatabaseForm(parent, sapConnectionItem, this.existingNames, contextModeManager);
        // The inverted flag also drives page completion in the listener, so a non-editable item
        // never lets the wizard finish.
        sapHanaDatabaseForm.setReadOnly(!isRepositoryObjectEditable);

        // If fields on form change, check the values
        AbstractForm.ICheckListener listener = new AbstractForm.ICheckListener() {

            @Override
            public void checkPerformed(final AbstractForm source) {
                // An error status blocks the page; a warning or OK status completes it only when
                // editable and shows the status at its own level.
                if (source.isStatusOnError()) {
                    setPageComplete(false);
                    setErrorMessage(source.getStatus());
                } else {
                    setPageComplete(isRepositoryObjectEditable);
                    setErrorMessage(null);
                    setMessage(source.getStatus(), source.getStatusLevel());
                }
            }
        };

        sapHanaDatabaseForm.setListener(listener);

        setControl(sapHanaDatabaseForm);

        // Items without a label skip the initial check, so a new connection shows no warnings
        // before the user types.
        if (sapConnectionItem.getProperty().getLabel() != null && !sapConnectionItem.getProperty().getLabel().equals("")) { //$NON-NLS-1$
            sapHanaDatabaseForm.checkFieldsValue();
        }
    }

    @Override
    public void performHelp() {
        // Shared studio mode gets a separate help message.
        if (SharedStudioUtils.isSharedStudioMode()) {
            MessageDialog.openInformation(getShell(),
                    Messages.getString("SAPConnectionPropertyPage.Help"), Messages.getString("SAPConnectionPropertyPage.MsgSharedMode")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            MessageDialog.openInformation(getShell(),
                    Messages.getString("SAPConnectionPropertyPage.Help"), Messages.getString("SAPConnectionPropertyPage.Msg")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
