/*
 * A wizard dialog for the project update wizard. It fixes the page size at 700 by 300 and removes
 * the page container margins so page content reaches the container's edges.
 */
package org.talend.repository.gitprovider.ui.wizard;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.ui.swt.dialogs.ITalendWizard;
import org.talend.commons.ui.swt.dialogs.TalendWizardDialog;
import org.talend.commons.ui.swt.dialogs.WizardDialog;

public class UpdateProjectWizardDialog extends TalendWizardDialog {

    public UpdateProjectWizardDialog(final Shell parentShell, final ITalendWizard newWizard) {
        super(parentShell, newWizard);
        setPageSize(700, 300);
    }

    @Override
    protected Composite createPageContainer(final Composite parent) {
        Composite result = super.createPageContainer(parent);
        // The cast works only because the superclass gives the page container this layout; any
        // other layout would cause a ClassCastException.
        WizardDialog.PageContainerFillLayout layout = (WizardDialog.PageContainerFillLayout) result.getLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        return result;
    }

}
