/*
 * Opens a comparison wizard on the selection stored by init, in a dialog whose Finish button reads
 * Compare; init stores the selection and leaves the action disabled.
 */
package org.talend.repository.svnprovider.actions;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.talend.repository.svnprovider.ui.wizards.CompareWithAnotherVersionWizard;
import org.talend.repository.ui.actions.AContextualAction;

public class AnotherJobOrJobletAction extends AContextualAction {
    
    public static String ID = "org.talend.repository.svnprovider.actions.AnotherJobOrJobletAction"; //$NON-NLS-1$

    private static String LABEL_GO = "Compare"; //$NON-NLS-1$

    private IStructuredSelection selection;

    @Override
    protected void doRun() {
        // The wizard gets the selection captured by the latest init call, so init must run before
        // doRun for the wizard to see current data.
        CompareWithAnotherVersionWizard wizard = new CompareWithAnotherVersionWizard(PlatformUI.getWorkbench(), true, selection);
        WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard) {

            @Override
            protected void createButtonsForButtonBar(Composite parent) {
                super.createButtonsForButtonBar(parent);
                // The Finish button exists only once the superclass has built the button bar, so
                // the relabel has to follow the super call.
                Button finish = super.getButton(IDialogConstants.FINISH_ID);
                finish.setText(LABEL_GO);
            }
        };
        dialog.setHelpAvailable(false);
        dialog.setPageSize(300, 300);
        dialog.open();

    }

    public AnotherJobOrJobletAction() {
    }

    @Override
    public void init(TreeViewer viewer, IStructuredSelection selection) {
        this.selection = selection;
        // Every init call disables the action, whatever the selection holds.
        setEnabled(false);
    }

}
