// Stand-in for the host's wizard dialog: the JFace wizard dialog that also hands subclasses its page container
// (createPageContainer) once made, so they can adjust its layout.
package org.talend.commons.ui.swt.dialogs;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class WizardDialog extends org.eclipse.jface.wizard.WizardDialog {

    public WizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        createPageContainer(area);
        return area;
    }

    /** The page container made in the dialog area: the child laid out by a page container layout. */
    protected Composite createPageContainer(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Composite && ((Composite) child).getLayout() instanceof PageContainerFillLayout) {
                return (Composite) child;
            }
        }
        return null;
    }
}
