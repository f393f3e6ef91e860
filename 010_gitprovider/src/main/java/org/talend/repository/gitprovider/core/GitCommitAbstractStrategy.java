/*
 * Base for the Git commit strategies: decides whether a commit goes ahead, stages the given paths
 * and creates the commit through GitHandler, and wraps each commit in the parent's beforeCommit
 * and afterCommit hooks. The commit message is either the default comment or the text returned by
 * the wizard that launchCommitWizard opens. That text is kept in a field that commit reads later,
 * so when isNeedCommitWizard is true the wizard must run before commit. Other methods give the
 * parent facts about HEAD: whether a file is tracked, HEAD's object id, and a temporary copy of
 * the project's relationship index at HEAD.
 */
package org.talend.repository.gitprovider.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.model.general.Project;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.repository.utils.ProjectDataJsonProvider;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.commits.GitCommitHelper;
import org.talend.repository.gitprovider.commits.GitCommitStatus;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.remoteprovider.RemoteCommitAbstractStrategy;
import org.talend.repository.remoteprovider.commits.CommitFileGroup;

public abstract class GitCommitAbstractStrategy extends RemoteCommitAbstractStrategy {

    /**
     * Recomputed on every commit call and read only within that call.
     */
    private boolean commit;

    private Collection<IFile> filesToAdd;

    /**
     * Set by launchCommitWizard from the wizard's result; commit uses it when a wizard is needed.
     */
    private String message;


    public GitCommitAbstractStrategy(GitBaseRepositoryFactory repositoryFactory, IProject eclipseProject) {
        super(repositoryFactory, eclipseProject);
    }

    public Collection<IFile> getFilesToAdd() {
        return filesToAdd;
    }

    public String getCommitMessage() {
        return message;
    }

    /**
     * Returns null without committing when a wizard was needed but gave no message, or when
     * filesToCommit is empty; otherwise it returns the new commit.
     */
    public RevCommit commit(GitHandler gh,  String commitLogPattern, Collection<String> filesToCommit, IProgressMonitor monitor) throws Exception {
        String commitMsg = getDefaultComment();
        
        if (isNeedCommitWizard()) {
        	if (message != null && message.length() > 0) {
                commitMsg = this.message;
                commit = true;
            } else {
                commit = false;
            }
        } else {
        	commit = true;
        }

        if (commit && !filesToCommit.isEmpty()) {
        	BeforeCommitResult beforeCommitResult = null;
        	try {
        		// Order matters: beforeCommit runs before staging, and afterCommit in the finally
        		// block runs even if add or commit throws, receiving null if beforeCommit itself
        		// threw.
        		beforeCommitResult = beforeCommit(filesToCommit);
	            gh.add(filesToCommit);
	            RevCommit revCommit = gh.commit(commitLogPattern, commitMsg, monitor);
	            return revCommit;
        	} finally{
        		afterCommit(beforeCommitResult);
        	}
        }
        return null;
    }

    /**
     * Skips the wizard and message checks and passes no log pattern; it commits even when
     * filesToCommit is empty.
     */
    public RevCommit commitDirrectly(GitHandler gh,  String commitMessage, Collection<String> filesToCommit, IProgressMonitor monitor) throws Exception {
    	BeforeCommitResult beforeCommitResult = null;
    	try {
    		beforeCommitResult = beforeCommit(filesToCommit);
            gh.add(filesToCommit);
            RevCommit revCommit = gh.commit(null, commitMessage, monitor);
            return revCommit;
    	} finally{
    		afterCommit(beforeCommitResult);
    	}
    }
    
    protected GitCommitHelper getGitCommitHelper() {
        return (GitCommitHelper) commitHelper;
    }

    public boolean revert(GitHandler gh,  String commitLogPattern, Collection<String> filesToRevert, IProgressMonitor monitor) throws Exception {
    	gh.revert(filesToRevert);
        return true;
    }

    
    public void launchCommitWizard(GitHandler gh, Collection<String> filesToCommit) throws Exception {
        final String defaultComment = getDefaultComment();
        final boolean useSelection = useSelection();
        final IGITUIContentService service = gh.getGitUIContentService();
        // The wizard's result overwrites message, which a later commit call reads.
        Runnable run = () -> {
            GitCommitAbstractStrategy.this.message = service.createCommitWizard(gh, filesToCommit, useSelection, repositoryFactory,
                    defaultComment, useSelection, showLogtab(), filesToAdd, defaultComment);
        };
        try {
            // A caller already on a UI thread runs the wizard directly; otherwise it uses syncExec
            // on the default display when that display's thread is RUNNABLE, or else DisplayUtils'
            // new-UI-thread helper.
            Display current = Display.getCurrent();
            if (current != null) {
                run.run();
            } else {
                final Display mainDisplay = Display.getDefault();
                if (mainDisplay.getThread().getState() == Thread.State.RUNNABLE) {
                    mainDisplay.syncExec(() -> run.run());
                } else {
                    // try to return to the Ui
                    DisplayUtils.syncExecInNewUIThread(run);
                }
                
            }
            // A null or blank message, e.g. after the wizard is cancelled, becomes a localized
            // exception, so the caller stops instead of committing.
            if (StringUtils.isBlank(message)) {
                throw new Exception(Messages.getString("CommitMessage.error.empty"));
            }
        } catch (Exception e) {
            throw e;
        }
    }

    protected boolean showLogtab() {
        // Must show log tab when manual commit or custom commit message
        if (repositoryFactory.isCustomLog() || useManualCommit()) {
            return true;
        }
        return false;
    }

    /**
     * @return true if a commit wizard is needed to launch for committing file(s).
     */
    @Override
    public boolean isNeedCommitWizard() {
        // No wizard in headless mode or while a merge is in progress; a failure while checking the
        // merge state is logged, and the parent's decision is used.
        if (CommonsPlugin.isHeadless()) {
            return false;
        }
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project, false);
        try {
			if (gitHandler.isMerging()) {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.process(e);
		}
        return super.isNeedCommitWizard();
    }

    protected boolean hasRemoteVersion(CommitFileGroup cfg) throws Exception {
        GitCommitStatus commitStatus = (GitCommitStatus) cfg.mainCommitStatus;

        // Check on index instead of workspace, because status(or IndexDiff in JGit)
        // is based on (HEAD + index)
        // So the file can be in CommitStatus, but it is Untracked actually.
        if (commitStatus.getStatus().getUntracked().contains(commitStatus.getPath())) {
            return false;
        }
        return true;
    }


    protected Object getLatestRemoteVersion() {
        try {
            // Resolves HEAD to an ObjectId; this is null when HEAD cannot be resolved, and also
            // when an exception is logged here.
            return getGitCommitHelper().getGitHandler().getGit().getRepository().resolve(Constants.HEAD);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return null;
    }

    /**
     * Returns null when HEAD is unknown or the index file does not exist at HEAD; otherwise
     * returns a new file in the default temp directory, which the caller owns and must delete.
     */
    protected File getRemoteRelationshipFile() throws Exception {
        GitHandler gitHandler = getGitCommitHelper().getGitHandler();
        Object latestRemoteVersion = getLatestRemoteVersion();
        if (latestRemoteVersion == null) {
            return null;
        }
        List<String> fileList = new ArrayList<>();
        // The repository path is "<eclipse project name>/<relationship index path>", the same
        // string that keys the returned stream map.
        fileList.add(eclipseProject.getName() + "/" + ProjectDataJsonProvider.getRelationshipIndexPath());

        Map<String, ObjectStream> streamsMap = gitHandler.getContentStreamsFor(null, (ObjectId) latestRemoteVersion, fileList);

        ObjectStream stream = streamsMap.get(fileList.get(0));
        if (stream == null) {
            return null;
        }
        try {
            File tmpRemoteRelationshipFile = File.createTempFile("relationship", ".index"); //$NON-NLS-1$ //$NON-NLS-2$
            FileUtils.copyInputStreamToFile(stream, tmpRemoteRelationshipFile);
            return tmpRemoteRelationshipFile;
        } finally {
            // The stream is closed whether or not the copy succeeds; errors on close are logged,
            // not thrown.
            try {
                stream.close();
            } catch (Exception e) {
                ExceptionHandler.process(e);
            }
        }
    }
    
    public boolean useManualCommit() {
        // Manual commit is off only in legacy navigator mode.
        if (IGITNavigatorService.get().isLegacyMode()) {
            return false;
        }
        return true;
    }
    
    public boolean hasModifiedFiles(GitHandler gh) throws Exception {
        // True when the last status shows any change.
        return !gh.lastStatus().isClean();
    }

}
