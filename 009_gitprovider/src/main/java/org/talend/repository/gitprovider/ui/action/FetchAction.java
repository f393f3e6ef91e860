/*
 * Fetches from the current project's Git server in a background job and then shows what was
 * fetched in EGit's fetch result dialog. The server URL is formatted once and used for both the
 * job name and the dialog, and the job switches to the UI thread only to open the dialog.
 */
package org.talend.repository.gitprovider.ui.action;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.ui.internal.fetch.FetchResultDialog;
import org.eclipse.jface.action.Action;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.FetchResult;
import org.eclipse.swt.widgets.Display;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.repository.ProjectManager;
import org.talend.repository.gitprovider.core.GitHandler;
import org.talend.repository.gitprovider.core.GitHandlerFactory;
import org.talend.repository.gitprovider.ui.GitImages;

public class FetchAction extends Action {

    public FetchAction() {
        super("Fetch origin", GitImages.getImageDescriptor(GitImages.IMAGE_FETCH));
    }

    @Override
    public void run() {
        GitHandler handler = GitHandlerFactory.getHandler(ProjectManager.getInstance().getCurrentProject());

        // The handler is resolved on the calling thread, and the job body closes over it.
        final String formattedUrl = handler.getGitServerUrlFormatted();
        Job fetchJob = new Job("Fetching from Git Server:" + formattedUrl) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    final Repository repository = handler.getRepository();
                    // synchronous
                    FetchResult fetchResult = handler.fetch(monitor);
                    // show what has been fetched
                    Display.getDefault().syncExec(() -> {
                        FetchResultDialog fetchResultDialog = new FetchResultDialog(DisplayUtils.getDefaultShell(),
                                repository, fetchResult, formattedUrl);
                        // The dialog's configure button is hidden.
                        fetchResultDialog.showConfigureButton(false);
                        fetchResultDialog.open();
                    });
                }catch (Exception e) {
                    ExceptionHandler.process(e);
                    // A failure is logged and also returned as an error status for the job.
                    return Status.error(e.getMessage(), e);
                }
                return Status.OK_STATUS;
            }
        };
        // A null rule lets the job start without waiting on any scheduling rule. setUser(false)
        // marks it as not started by the user.
        fetchJob.setRule(null);
        fetchJob.setUser(false);
        fetchJob.schedule();
    }
}
