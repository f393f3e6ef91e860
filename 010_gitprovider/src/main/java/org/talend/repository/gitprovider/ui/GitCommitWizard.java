/*
 * Collects what a commit needs from the user: which files to add and a log message, through up to
 * two pages switched on by the constructor flags. After the wizard finishes, callers read the
 * results through the getters. performFinish copies the selection page's checked files into
 * filesToAdd and the log page's text into message. Each of these stays null when its page is
 * disabled or finish never ran.
 */
package org.talend.repository.gitprovider.ui;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.Wizard;
import org.talend.repository.gitprovider.core.GitRepositoryFactory;

public class GitCommitWizard extends Wizard implements IPageChangedListener {
	private GitCommitWizardSelectionPage selectionPage;
	private GitCommitWizardLogPage logPage;
	protected GitRepositoryFactory svnRepositoryFactory;
	private boolean useSelection;
	private boolean useLog;
	private String message;
	private Collection<IFile> filesModified, filesToAdd;
	private String defaultMessage;
	
	public GitCommitWizard(GitRepositoryFactory svnRepositoryFactory, 
			Collection<IFile> filesModified, String defaultMessage, boolean useSelection, boolean useLog) {
		this.svnRepositoryFactory = svnRepositoryFactory;
		this.useSelection = useSelection;
		this.useLog = useLog;
		this.filesModified = filesModified;
		this.defaultMessage = defaultMessage;
		setWindowTitle("Commit changes on server");
	}

	public void addPages() {
		// Both pages are always built, even when they are not added. Only a page whose flag is set
		// is read later.
		selectionPage = new GitCommitWizardSelectionPage();
		logPage = new GitCommitWizardLogPage();
		if(useSelection)
			addPage(selectionPage);
		if(useLog)
			addPage(logPage);
	}
	
	public boolean performCancel() {
		// Nothing to free
		return true;
	}
	
	public boolean performFinish() {
		if(useSelection) {
			filesToAdd = selectionPage.getSelected();
		}
		if(useLog) {
			// Resets the read-only part to the default message before getLog joins it with the
			// user's text.
			logPage.computeAutomaticLogText();
			message = logPage.getLog();
		}
		return true;
	}

	public void pageChanged(PageChangedEvent event) {
		// When notified, the read-only text is reset each time the log page becomes the shown
		// page.
		if(event.getSelectedPage().equals(logPage)) {
			logPage.computeAutomaticLogText();
		}
	}
	
	public Collection<IFile> getFilesModified() {
		return filesModified;
	}
	
	public Collection<IFile> getFilesToAdd() {
		return filesToAdd;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getDefaultMessage() {
		return defaultMessage;
	}
}
