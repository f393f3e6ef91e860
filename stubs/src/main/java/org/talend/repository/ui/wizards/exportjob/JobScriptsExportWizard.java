// Stand-in for the host's job export wizard: one page, which writes the archive on finish.
package org.talend.repository.ui.wizards.exportjob;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class JobScriptsExportWizard extends Wizard implements IExportWizard {

    protected IStructuredSelection selection;

    protected String exportType;

    protected JavaJobScriptsExportWSWizardPage mainPage;

    @Override
    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        this.selection = currentSelection;
        setWindowTitle("Export job"); //$NON-NLS-1$
    }

    @Override
    public boolean performFinish() {
        return mainPage.finish();
    }
}
