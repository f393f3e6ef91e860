/*
 * A wizard page that holds a single OasFileForm and mirrors its state. Each form change sets the
 * page message from the form's status and pushes the form's name and documentation comment to the
 * wizard's properties page. It also marks the page complete from the form's valid flag. The page
 * needs a wizard that implements IWizardWithPropertiesPage. When an existing item is edited, the
 * form is initialized only after the listener is in place.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.core.model.properties.ConnectionItem;

/**
 * Wizard page choosing the OAS definition from a local file (the file form alone).
 */
public class WizardPageOasFile extends WizardPage {

    private final boolean creation;

    private final ConnectionItem connectionItem;

    private final boolean editable;

    private final String[] existingNames;

    private OasFileForm form;

    public WizardPageOasFile(boolean creation, ConnectionItem connectionItem, boolean editable, String[] existingNames) {
        super("WizardPageOasFile"); //$NON-NLS-1$
        this.creation = creation;
        this.connectionItem = connectionItem;
        this.editable = editable;
        this.existingNames = existingNames;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        // The form gets the wizard itself, so it must be built after the page has been added to a
        // wizard.
        form = new OasFileForm(creation, container, connectionItem, existingNames, getWizard());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(form);
        // When the page is not editable, the form is shown read-only.
        form.setReadOnly(!editable);
        form.setListener(source -> {
            // An ERROR status goes to the error line; any other status clears it and shows the
            // text at that status level.
            if (IStatus.ERROR == form.getCurrentStatus()) {
                setErrorMessage(form.getCurrentMessage());
            } else {
                setErrorMessage(null);
                setMessage(form.getCurrentMessage(), form.getCurrentStatus());
            }
            WizardPageOasProperties propertiesPage = ((IWizardWithPropertiesPage) getWizard()).getPageOasProperties();
            if (propertiesPage != null) {
                // The form name serves as both the name and the purpose. The properties page
                // ignores the call unless creation is true.
                propertiesPage.updateProperties(creation, form.getOASName(), form.getOASName(),
                        form.getDocumentationComment());
            }
            setPageComplete(form.valid);
        });
        // Only editing loads the item into the form, and this runs after setListener.
        if (!creation) {
            form.initialize();
        }
        setControl(container);
    }
}
