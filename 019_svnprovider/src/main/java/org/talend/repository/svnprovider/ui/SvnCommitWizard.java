/*
 * Two-page commit wizard that fills a FileGroupCommitHolder supplied by the caller. Finishing
 * copies the chosen file groups from the selection page, and the log message and revision
 * properties from the log page; cancelling clears the groups. Each page is shown only when its
 * flag was set at construction, and the log page computes its automatic text when it becomes the
 * selected page.
 */
package org.talend.repository.svnprovider.ui;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.Wizard;
import org.talend.repository.remoteprovider.commits.FileGroupCommitHolder;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;
import org.talend.repository.svnprovider.SvnRepositoryFactory;

public class SvnCommitWizard extends Wizard implements IPageChangedListener {

    private SvnCommitWizardSelectionPage selectionPage;

    private SvnCommitWizardLogPage logPage;

    protected FileGroupHolder fileGroupHolder;

    protected FileGroupCommitHolder fileGroupCommitHolder;

    protected SvnRepositoryFactory svnRepositoryFactory;

    private boolean useSelection;

    private boolean useLog;

    public SvnCommitWizard(SvnRepositoryFactory svnRepositoryFactory, FileGroupHolder fileGroupHolder,
            FileGroupCommitHolder fileGroupCommitHolder, boolean useSelection, boolean useLog) {

        this.svnRepositoryFactory = svnRepositoryFactory;
        this.fileGroupHolder = fileGroupHolder;
        this.fileGroupCommitHolder = fileGroupCommitHolder;

        this.useSelection = useSelection;
        this.useLog = useLog;

        setWindowTitle("Commit changes on server");
    }

    @Override
    public void addPages() {
        // Both pages are built even when they are not added, so performFinish and pageChanged
        // never see a null page; only the flags decide what is shown and read.
        selectionPage = new SvnCommitWizardSelectionPage();
        logPage = new SvnCommitWizardLogPage();
        if (useSelection) {
            addPage(selectionPage);
        }
        if (useLog) {
            addPage(logPage);
        }
    }

    @Override
    public boolean performCancel() {
        // The groups are cleared in place, so the caller's holder has an empty group collection
        // after a cancel.
        fileGroupCommitHolder.groups.clear();
        return true;
    }

    @Override
    public boolean performFinish() {
        // With selection disabled, the groups keep whatever the caller put in the holder; with
        // logging disabled, the message and properties are left unchanged.
        if (useSelection) {
            fileGroupCommitHolder.groups = selectionPage.getSelected();
        }
        if (useLog) {
            fileGroupCommitHolder.message = logPage.getLog();
            fileGroupCommitHolder.revProps = logPage.getRevsProps();
        }
        return true;
    }

    /**
     * Takes effect only if the wizard is registered as a page-changed listener on its dialog.
     */
    public void pageChanged(PageChangedEvent event) {
        if (event.getSelectedPage().equals(logPage)) {
            logPage.computeAutomaticLogText();
        }

    }

}
