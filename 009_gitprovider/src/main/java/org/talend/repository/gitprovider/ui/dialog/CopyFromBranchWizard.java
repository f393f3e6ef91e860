/*
 * Runs a two-page wizard, a branch list followed by an item import page, both sharing one helper.
 * The temporary checkout folder is emptied before the pages are built and again after finish or
 * cancel, so each run starts without leftover branch checkouts.
 */
package org.talend.repository.gitprovider.ui.dialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.talend.core.model.general.Project;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class CopyFromBranchWizard extends Wizard {

    private CopyFromBranchHelper helper;

    private IStructuredSelection selection;

    private ListBranchImportItemsWizardPage mainPage;

    public CopyFromBranchWizard(Project project, GitHandler gitHandler, IStructuredSelection selection) {
        setWindowTitle(Messages.getString("CopyFromBranchWizard.copyFromBranch")); //$NON-NLS-1$
        helper = new CopyFromBranchHelper(project, gitHandler);
        this.selection = selection;
    }

    @Override
    public void addPages() {
        // Clears checkouts that an earlier run left behind.
        helper.cleanupBranchesTempFolder();
        mainPage = new ListBranchImportItemsWizardPage(this.helper, this.selection);
        // Pages appear in addPage order, so the branch list comes first.
        addPage(new ListBranchesWiardPage(this.helper));
        addPage(mainPage);
    }

    @Override
    public boolean performFinish() {
        // The import page finishes before cleanup, so the temporary checkouts still exist while it
        // works.
        boolean performFinish = mainPage.performFinish();
        helper.cleanupBranchesTempFolder();
        return performFinish;
    }

    @Override
    public boolean performCancel() {
        boolean performCancel = super.performCancel();
        helper.cleanupBranchesTempFolder();
        return performCancel;
    }

}
