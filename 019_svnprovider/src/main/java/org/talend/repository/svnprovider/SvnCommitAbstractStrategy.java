/*
 * Shared Subversion commit flow for the commit strategies, which differ only in whether the wizard
 * works on a selection. getFilesToCommit first fills the holder's message from the stored
 * per-group log files. When a wizard is needed, launchSvnCommitWizard must run before commit,
 * because the commit flag it records decides whether commit sends anything. commit wraps the
 * Subversion commit between beforeCommit and afterCommit. The remaining helpers read remote state:
 * whether a group already exists in the repository, the last committed revision, and the
 * relationship index fetched at that revision into a temporary file.
 */
package org.talend.repository.svnprovider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.model.general.Project;
import org.talend.core.repository.utils.ProjectDataJsonProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.RemoteCommitAbstractStrategy;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;
import org.talend.repository.remoteprovider.commits.FileGroupCommitHolder;
import org.talend.repository.remoteprovider.commits.FileGroupHolder;
import org.talend.repository.svnprovider.commits.SvnCommitStatus;
import org.talend.repository.svnprovider.ui.SvnCommitWizard;
import org.talend.repository.svnprovider.utils.SVNUtil;
import org.tigris.subversion.javahl.Status;

public abstract class SvnCommitAbstractStrategy extends RemoteCommitAbstractStrategy {

    /**
     * Set by launchSvnCommitWizard from the dialog result; commit forces it to true when no wizard
     * is needed.
     */
    private boolean commit;

    public SvnCommitAbstractStrategy(SvnRepositoryFactory svnRepositoryFactory, IProject eclipseProject) {
        super(svnRepositoryFactory, eclipseProject);
    } 

    @Override
    public Collection<String> getFilesToCommit(FileGroupCommitHolder fileGroupCommitHolder) {
        // Joins the saved log messages of every group, so the commit text reflects earlier edits
        // before the base class picks the files.
        fileGroupCommitHolder.message = ((SvnRepositoryFactory) repositoryFactory).getSvnCommitHelper().getMessage(
                fileGroupCommitHolder.groups);
        return super.getFilesToCommit(fileGroupCommitHolder);
    }

    public void launchSvnCommitWizard(FileGroupHolder fileGroupHolder, FileGroupCommitHolder fileGroupCommitHolder) {
        // Starts as false, so a missing shell or a cancelled wizard leaves the commit blocked.
        commit = false;

        final boolean useLog = repositoryFactory.isCustomLog();
        final boolean useSelection = useSelection();

        SvnCommitWizard svnCommitWizard = new SvnCommitWizard(((SvnRepositoryFactory) repositoryFactory), fileGroupHolder,
                fileGroupCommitHolder, useSelection, useLog);

        Shell shell = DisplayUtils.getDefaultShell();
        if (shell != null) {
            WizardDialog wizardDialog = new WizardDialog(shell, svnCommitWizard);
            // Fixes the dialog's page area at 200 by 400 pixels.
            wizardDialog.setPageSize(200, 400);
            wizardDialog.addPageChangedListener(svnCommitWizard);
            // open() blocks until the wizard closes; only the OK button lets commit proceed.
            commit = wizardDialog.open() == Window.OK;
            wizardDialog.removePageChangedListener(svnCommitWizard);
        }
    }

    public Collection<String> commit(FileGroupHolder fileGroupHolder, FileGroupCommitHolder fileGroupCommitHolder,
            Collection<String> filesToCommit) throws PersistenceException {
        // With an empty file list nothing is sent and the empty collection is returned as given.
        if (filesToCommit.size() > 0) {
                if (!isNeedCommitWizard()) {
                    commit = true;
                }

                if (commit) {
                    BeforeCommitResult beforeCommitResult = null;
                    try {
                        String message = fileGroupCommitHolder.message;
                        Map<String, String> revProps = fileGroupCommitHolder.revProps;
                        // A null or empty message falls back to the inherited default comment.
                        if (message == null || "".equals(message)) {
                            message = defaultComment;
                        }
                        beforeCommitResult = beforeCommit(filesToCommit);

                        ((SvnRepositoryFactory) repositoryFactory).svnHandler.commit(eclipseProject, filesToCommit, message,
                                revProps);
                        ((SvnRepositoryFactory) repositoryFactory).getSvnCommitHelper().deleteMessage(fileGroupCommitHolder.groups);
                    } finally {
                        // Runs even when beforeCommit or the commit throws; if beforeCommit
                        // failed, afterCommit receives null.
                        afterCommit(beforeCommitResult);
                    }
                }
        }
        // The same collection is returned whether or not the commit ran.
        return filesToCommit;
    }

    protected SvnCommitHelper getSvnCommitHelper() {
        return ((SvnCommitHelper) commitHelper);
    }

    /**
     * A group counts as remote when its main Subversion status carries a last-changed revision,
     * which means the path has been committed before.
     */
    protected boolean hasRemoteVersion(CommitFileGroup cfg) throws Exception {
        SvnCommitStatus commitStatus = (SvnCommitStatus) cfg.mainCommitStatus;
        Status status = commitStatus.svnStatus;
        if (status.getLastChangedRevision() != null) {
            return true;
        }
        return false;
    }

    protected Object getLatestRemoteVersion() {
        return getSvnCommitHelper().getSvnEclipseHandler().getLastCommitRevision(eclipseProject);
    }

    /**
     * Builds the index URL as project URL, then "/", then the relationship index path, and reads
     * that file at the latest commit revision. Returns null when the repository yields no
     * contents; otherwise returns a temporary file holding those bytes, which the caller owns.
     */
    protected File getRemoteRelationshipFile() throws Exception {
        SvnHandler svnHandler = getSvnCommitHelper().getSvnEclipseHandler().getSvnHandler();
        SVNUtil svnUtil = new SVNUtil();
        svnUtil.setSvnHandler(svnHandler);
        Project proj = ProjectManager.getInstance().getProjectFromProjectTechLabel(eclipseProject.getName());
        svnUtil.setProject(proj);
        String projUrl = SVNUtil.getSVNProjectURL(proj.getEmfProject());
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(projUrl).append("/").append(ProjectDataJsonProvider.getRelationshipIndexPath());
        String relationshipUrl = strBuilder.toString();
        File remoteRelationshipFolder = File.createTempFile("relationship", ".index");
        // The Object from getLatestRemoteVersion is cast to long, so it must be a Long here.
        byte[] fileContents = svnHandler.fileContents(relationshipUrl.toString(), (long) getLatestRemoteVersion());
        if (fileContents == null) {
            return null;
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(remoteRelationshipFolder);

            output.write(fileContents);
        } finally {
            // Flushes and closes the stream even when the write fails.
            if (output != null) {
                output.flush();
                output.close();
            }
        }
        return remoteRelationshipFolder;
    }

}
