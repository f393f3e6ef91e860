/*
 * Wizard that gathers which files to commit and the commit message, through an optional selection
 * page and an optional log page chosen by constructor flags. The caller passes in the modified
 * files and a default message. performFinish copies the files chosen on the selection page and the
 * log page's combined text into fields, and the caller reads them through getFilesToAdd and
 * getMessage after the dialog finishes. Dialog settings live in a persistent section that the
 * pages share, and pageChanged refreshes the log page's automatic text whenever that page is
 * shown.
 */
package org.talend.repository.gitprovider.ui;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.Wizard;
import org.talend.repository.gitprovider.core.GitRepositoryFactory;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class GitCommitWizard extends Wizard implements IPageChangedListener {

    /**
     * Name of the settings section; the same section is reused on every opening, so choices made
     * on the pages persist between commits.
     */
    private static final String SECTION_WIZARD = "GitCommitWizard";

    private GitCommitWizardSelectionPage selectionPage;

    private GitCommitWizardLogPage logPage;

    protected GitRepositoryFactory gitRepositoryFactory;

    private boolean useSelection;

    private boolean useLog;

    private Collection<IFile> filesModified;

    private Collection<IFile> filesToAdd;

    private String message;

    private String defaultMessage;

    public GitCommitWizard(GitRepositoryFactory gitRepositoryFactory, Collection<IFile> filesModified, String defaultMessage,
            boolean useSelection, boolean useLog) {
        super();
        this.gitRepositoryFactory = gitRepositoryFactory;
        this.useSelection = useSelection;
        this.useLog = useLog;
        this.filesModified = filesModified;
        this.defaultMessage = defaultMessage;
        this.setWindowTitle(Messages.getString("GitCommitWizard.title"));
        // Settings are installed in the constructor, before addPages, so the pages get this
        // section when they call getDialogSettings.
        initDialogSettings();
    }

    protected void initDialogSettings() {
        IDialogSettings workbenchSettings = GitProviderUIActivator.getInstance().getDialogSettings();
        IDialogSettings dialogSettings = workbenchSettings.getSection(SECTION_WIZARD);
        // The section is created on first use and reused afterwards.
        if (dialogSettings == null) {
            dialogSettings = workbenchSettings.addNewSection(SECTION_WIZARD);
        }
        setDialogSettings(dialogSettings);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {
        // Both pages are always created, so logPage is never null in the comparison in
        // pageChanged; only the pages whose flag is set are added.
        selectionPage = new GitCommitWizardSelectionPage();
        logPage = new GitCommitWizardLogPage();

        if (useSelection) {
            addPage(selectionPage);
        }
        if (useLog) {
            addPage(logPage);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#performCancel()
     */
    @Override
    public boolean performCancel() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        // A field whose page is disabled stays null; for example, with useLog false, getMessage
        // returns null after finishing.
        if (useSelection) {
            filesToAdd = selectionPage.getSelected();
        }
        if (useLog) {
            message = logPage.getLog();
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IPageChangedListener#pageChanged(org.eclipse.jface.dialogs.PageChangedEvent)
     */
    @Override
    public void pageChanged(PageChangedEvent event) {
        // Runs on every visit to the log page, so the automatic text is reset to the default
        // message each time the page is shown.
        if (event.getSelectedPage().equals(logPage)) {
            logPage.computeAutomaticLogText();
        }
    }

    /**
     * Getter for filesModified.
     * 
     * @return the filesModified
     */
    public Collection<IFile> getFilesModified() {
        return this.filesModified;
    }

    /**
     * Getter for filesToAdd.
     * 
     * @return the filesToAdd
     */
    public Collection<IFile> getFilesToAdd() {
        return this.filesToAdd;
    }

    /**
     * Getter for message.
     * 
     * @return the message
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Getter for defaultMessage.
     * 
     * @return the defaultMessage
     */
    public String getDefaultMessage() {
        return this.defaultMessage;
    }

}
