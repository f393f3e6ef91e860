/*
 * Discards all local changes in the current project after the user confirms, then reloads the
 * project from disk. Before the reset it records every file the git status reports as added,
 * untracked or modified, because after the reset the status would no longer list them. The
 * override of findDeletedFiles later adds those recorded files to the list of deleted files. The
 * reload, repository initialisation and index-diff scheduling each sit in their own try block, so
 * a failure in one stage does not skip the later ones, and a background job then resyncs routines
 * and beans.
 */
package org.talend.repository.gitprovider.ui.action;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.ICoreService;
import org.talend.core.model.general.Project;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.services.IGITNavigatorService;
import org.talend.core.repository.utils.ProjectDataJsonProvider;
import org.talend.designer.runprocess.IRunProcessService;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.i18n.Messages;

public class ResetAction extends AbstractAction {

    /**
     * Static label used only by the deprecated no-argument constructor.
     */
    private static String text = "Reset";

    // files added, untracked or modified before the reset
    private Set<String> deletedFiles;

    @Deprecated
    public ResetAction() {
        super();
        setText(text);
    }

    public ResetAction(String text, ImageDescriptor image) {
        super();
        setText(text);
        setImageDescriptor(image);
    }

    @Override
    public void run() {
        // Confirmation is asked before the dirty-editor check, so a cancel here never touches the
        // editors.
        if (!MessageDialog.openQuestion(getShell(), Messages.getString("ResetAction.ResetAllConfirmTitle"), //$NON-NLS-1$
                Messages.getString("ResetAction.ResetAllConfirmQuestion"))) { //$NON-NLS-1$
            return;
        }
        if(checkHasEditorsDirty()) {
            return;
        }
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler gitHandler = GitHandlerFactory.getHandler(project);
        // Called before the reset so it still runs against the pre-reset HEAD.
        retrieveOldHeadTree(gitHandler);
        // A new set is made on each run and filled before the reset, since the status afterwards
        // would no longer report these files.
        deletedFiles = new HashSet<String>();

        foundChangedFiles(deletedFiles);

        try {
            // Legacy mode resets through resetAction(project); otherwise reset(false) is called,
            // and a failure of either is only reported.
            if (IGITNavigatorService.get().isLegacyMode()) {
                gitHandler.resetAction(project);
            } else {
                gitHandler.reset(false);
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }

        try {
            IProject eclipseProject = ResourceUtils.getProject(project);
            ProxyRepositoryFactory.getInstance().loadProjectAndSetContext(eclipseProject);

            // The Eclipse resources are refreshed to infinite depth only when forced refresh is
            // switched on.
            if (GitHandler.isForceRefreshResources()) {
                eclipseProject.refreshLocal(IResource.DEPTH_INFINITE, null);
            }

            RelationshipItemBuilder.getInstance().unloadRelations();
            ProjectDataJsonProvider.loadProjectData(project.getEmfProject(), eclipseProject, 15);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }

        try {
            ProxyRepositoryFactory.getInstance().initialize();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }

        try {
            gitHandler.scheduleIndexDiffJob();
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        
        // Code sync runs as a non-user, long-priority background job, and its failures are only
        // logged.
        Job job = new Job("Sync all codes") {
            
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    IRunProcessService.get().resetAllCodeCacheStatus(true);
                    if (ICoreService.get() != null) {
                        ICoreService.get().syncAllRoutines();
                        ICoreService.get().syncAllBeans();
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
                return Status.OK_STATUS;
            }
        };
        job.setUser(false);
        job.setPriority(Job.LONG);
        job.schedule();
        
        // refresh and doAfter run at once and do not wait for the sync job.
        refresh();
        doAfter();
    }

    @Override
    protected void findDeletedFiles(List<String> deleted) {
        super.findDeletedFiles(deleted);
        deletedFiles.removeAll(deleted);

        deleted.addAll(deletedFiles);
    }

    /**
     * A status failure is reported, and the set keeps only what was added before the failure.
     */
    private void foundChangedFiles(Set<String> deletedFiles) {
        Project project = ProjectManager.getInstance().getCurrentProject();
        GitHandler handler = GitHandlerFactory.getHandler(project);
        try {
            org.eclipse.jgit.api.Status status = handler.status();
            // added
            Set<String> added = status.getAdded();

            // untracked
            Set<String> untracked = status.getUntracked();

            // updated
            Set<String> modified = status.getModified();

            deletedFiles.addAll(added);
            deletedFiles.addAll(untracked);
            deletedFiles.addAll(modified);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }

    }

}
