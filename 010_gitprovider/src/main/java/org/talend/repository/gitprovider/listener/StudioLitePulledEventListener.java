/*
 * After a Git pull, checks whether the Studio Lite settings file of any project was added or
 * modified. If so, it asks the P2 service to validate the features required by the merged commits
 * and opens its wizard when the result asks for one. getChangedFiles attaches the pre-merge copies
 * of "required.features" to changed settings files. onNotify hands the work to a background job
 * that waits for the repository to become idle. A new pull cancels the previous job, and a lock
 * keeps two validation passes from running at once. needHandle must run before getFilterPaths,
 * since only needHandle assigns the P2 service.
 */
package org.talend.repository.gitprovider.listener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.codec.binary.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.service.IStudioLiteP2Service;
import org.talend.repository.gitprovider.core.AbstractGitPulledEventListener;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.IGitChangedFile;
import org.talend.repository.gitprovider.core.PullResult;
import org.talend.repository.model.IProxyRepositoryService;

public class StudioLitePulledEventListener extends AbstractGitPulledEventListener {

    /**
     * Fetched lazily in needHandle and kept. It stays null when no service is available, and
     * needHandle then returns false.
     */
    private IStudioLiteP2Service p2Service;

    /**
     * Holds the most recently scheduled job, so the next notification can cancel it.
     */
    private Job validateMergingFeaturesJob;

    /**
     * Taken with tryLock, so a pass that finds the lock held skips its validation instead of
     * waiting.
     */
    private final Lock operationLock = new ReentrantLock();

    @Override
    public void onNotify(GitHandler gh, Collection<IGitChangedFile> changedFiles) throws Exception {
        if (!needHandle()) {
            return;
        }
        // cancel only sets the monitor flag, so the old job stops at its next isCanceled check.
        if (validateMergingFeaturesJob != null) {
            validateMergingFeaturesJob.cancel();
        }
        validateMergingFeaturesJob = new Job("Validating merging features from pulled commits...") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Any failure, including the InterruptedException thrown on cancel, is reported,
                // and the job still ends with OK status.
                try {
                    validateMergingFeatures(monitor, changedFiles);
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
                return Status.OK_STATUS;
            }
        };
        validateMergingFeaturesJob.schedule();
    }

    private void validateMergingFeatures(IProgressMonitor monitor, Collection<IGitChangedFile> changedFiles) throws Exception {
        ProxyRepositoryFactory repoFactory = ProxyRepositoryFactory.getInstance();
        // Polls every three seconds until the repository is idle. A cancel during the wait ends
        // the pass with no validation.
        while (repoFactory.isRepositoryBusy()) {
            if (monitor.isCanceled()) {
                return;
            }
            Thread.sleep(3000);
        }
        boolean isChanged = false;
        for (Project project : getAllProjects()) {
            List<String> filterPaths = getFilterPaths(project.getTechnicalLabel());
            for (IGitChangedFile entryDelegate : changedFiles) {
                // A match needs exact string equality between the new path and the project's
                // settings file path, not a prefix test.
                switch (entryDelegate.getChangeType()) {
                case ADD:
                    if (!filterPaths.isEmpty()) { // To avoid inner loop for nothing
                        String diffPath = entryDelegate.getNewFilePath();
                        if (diffPath != null) {
                            for (String path : filterPaths) {
                                if (diffPath.equals(path)) {
                                    isChanged = true;
                                    break;
                                }
                            }
                        }
                    }
                    // ADD breaks here while MODIFY falls through to the empty default; both leave
                    // the switch the same way.
                    break;
                case MODIFY:
                    if (!filterPaths.isEmpty()) { // To avoid inner loop for nothing
                        String diffPath = entryDelegate.getNewFilePath();
                        if (diffPath != null) {
                            for (String path : filterPaths) {
                                if (diffPath.equals(path)) {
                                    isChanged = true;
                                    break;
                                }
                            }
                        }
                    }
                default:
                }
                // The first match anywhere ends both loops, and the loop below finds the matching
                // project again.
                if (isChanged) {
                    break;
                }
            }
            if (isChanged) {
                break;
            }
        }
        if (isChanged) {
            if (monitor.isCanceled()) {
                return;
            }
            // If another pass already holds the lock, this pass returns without validating.
            boolean isLocked = operationLock.tryLock();
            if (!isLocked) {
                return;
            }
            try {
                for (Project project : getAllProjects()) {
                    if (monitor != null && monitor.isCanceled()) {
                        throw new InterruptedException();
                    }
                    IGitChangedFile projChangedFile = null;
                    List<String> projFilterPaths = getFilterPaths(project.getTechnicalLabel());
                    // Only the changed settings file of this project is used.
                    for (IGitChangedFile cf : changedFiles) {
                        // Only the first matching file per project is used, and projects with no
                        // changed settings file are skipped.
                        if (StringUtils.equals(cf.getProjectTechnicalLabel(), project.getTechnicalLabel())
                                && cf.getNewFilePath() != null && projFilterPaths.contains(cf.getNewFilePath())) {
                            projChangedFile = cf;
                            break;
                        }
                    }
                    if (projChangedFile == null) {
                        continue;
                    }
                    // Passes the pre-merge copies of "required.features" that getChangedFiles
                    // attached to this file.
                    IStudioLiteP2Service.ValidateMergingFeaturesHook resultHook = p2Service.validateMergingFeatures(monitor,
                            project, projChangedFile.getBackupedFilePaths());
                    if (resultHook != null && resultHook.showWizard()) {
                        try {
                            p2Service.showMergingFeaturesWizard(resultHook, project);
                        } catch (Exception e) {
                            // Wizard errors are shown to the user in a message box and do not end
                            // the pass.
                            MessageBoxExceptionHandler.process(e);
                        }
                    }
                }
            } finally {
                // Released in finally, so a cancel or failure does not lock out later passes.
                operationLock.unlock();
            }
        }
    }

    @Override
    public boolean needHandle() {
        // The lookup repeats on each call while the service is still null.
        if (p2Service == null) {
            p2Service = IStudioLiteP2Service.get();
        }
        // Besides the parent check, this needs a UI session (not headless) and a finished full
        // logon.
        if (super.needHandle() && p2Service != null && !CommonsPlugin.isHeadless()
                && IProxyRepositoryService.get().getProxyRepositoryFactory().isFullLogonFinished()) {
            return true;
        }
        return false;
    }

    @Override
    public List<String> getFilterPaths(String projectTechName) {
        List<String> filterPaths = new ArrayList<>();
        try {
            // Any failure, including a P2 service that was never assigned, is reported and yields
            // an empty list, so the ADD/MODIFY scan skips that project.
            filterPaths.add(projectTechName + "/" + p2Service.getSettingsFilePath());
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return filterPaths;
    }

    @Override
    public Collection<IGitChangedFile> getChangedFiles(GitHandler gh, PullResult pullResult) throws Exception {
        Collection<IGitChangedFile> changedFiles = super.getChangedFiles(gh, pullResult);
        // Gathers the settings paths of every project, so a changed file matches if it is the
        // settings file of any project.
        List<String> filterPaths = new ArrayList<>();
        List<Project> allProjects = getAllProjects();
        allProjects.forEach(p -> {
            filterPaths.addAll(getFilterPaths(p.getTechnicalLabel()));
        });
        changedFiles.forEach(cf -> {
            if (cf.getNewFilePath() != null && filterPaths.contains(cf.getNewFilePath())) {
                // The same pre-merge set from the pull result is attached to every matching file,
                // and only when the set is non-empty.
                Set<String> backFiles = pullResult.getFilesBeforeMerged("required.features");
                if (backFiles != null && !backFiles.isEmpty()) {
                    cf.addBackupedFilePaths(backFiles);
                }
            }
        });
        return changedFiles;
    }
}
