/*
 * A one-page wizard that edits the settings of an existing BRMS connection item. The constructor
 * takes the item and repository object from the node and then starts the lock strategy. On finish,
 * the item is saved through updateConnectionItem when it is editable; otherwise the wizard only
 * calls closeLockStrategy. The form's listener drives both page completeness and the error
 * message, so Finish is possible only while the form reports no error.
 */
package org.talend.repository.brms.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.metadata.managment.ui.wizard.CheckLastVersionRepositoryWizard;
import org.talend.repository.brms.i18n.Messages;
import org.talend.repository.model.RepositoryNode;

/**
 * Edits the settings of the BRMS connection of a repository node through the second step of the BRMS wizard, and
 * saves the item on finish. The item is locked while the wizard is open, and only shown when it cannot be edited.
 */
public class BRMSWizard extends CheckLastVersionRepositoryWizard {

    /**
     * Assigned when the page control is created, and null before then.
     */
    private BRMSStep2Form form;

    public BRMSWizard(IWorkbench workbench, RepositoryNode node) {
        super(workbench, false);
        // The node's object must have a property whose item is a ConnectionItem, or this cast
        // throws ClassCastException.
        connectionItem = (ConnectionItem) node.getObject().getProperty().getItem();
        setRepositoryObject(node.getObject());
        // Placed after setRepositoryObject, so the lock strategy starts with this node's object
        // already set.
        initLockStrategy();
        setWindowTitle(Messages.getString("BRMSWizard.title")); //$NON-NLS-1$
    }

    @Override
    public void addPages() {
        addPage(new WizardPage("BRMSStep2") { //$NON-NLS-1$

            @Override
            public void createControl(Composite parent) {
                Composite container = new Composite(parent, SWT.NONE);
                container.setLayout(new GridLayout(1, false));
                form = new BRMSStep2Form(container, connectionItem);
                // A non-editable item is still shown, but read-only, instead of being refused.
                if (!isRepositoryObjectEditable()) {
                    form.setReadOnly(true);
                }
                form.setListener(source -> {
                    setPageComplete(!source.isStatusOnError());
                    setErrorMessage(source.isStatusOnError() ? source.getStatusMessage() : null);
                });
                // Runs validation once at creation, so the page starts from the form's real status
                // instead of an assumed one.
                form.checkFieldsValue();
                setControl(container);
            }
        });
    }

    @Override
    public boolean performFinish() {
        try {
            if (isRepositoryObjectEditable()) {
                updateConnectionItem();
            } else {
                // A read-only session saves nothing and only closes the lock strategy.
                closeLockStrategy();
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            // false keeps the wizard open after the reported save failure.
            return false;
        }
        return true;
    }
}
