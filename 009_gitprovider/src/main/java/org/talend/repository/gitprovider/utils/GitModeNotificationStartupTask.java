/*
 * At workbench startup, schedules a background job that runs 10 seconds later. The job asks the
 * Git UI service whether the switch-to-Git-mode popup may be shown, and shows it if allowed.
 */
package org.talend.repository.gitprovider.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.ui.services.IGitUIProviderService;

public class GitModeNotificationStartupTask implements IStartup {

    @Override
    public void earlyStartup() {
        showNotification();
    }

    private void showNotification() {
        // Show the popup from a background job, 10 seconds after startup
        Job job = new Job("Git Mode Notification") {

            @Override
            protected IStatus run(IProgressMonitor arg0) {
                try {
                    IGitUIProviderService gitUIService = IGitUIProviderService.get();
                    // A missing service or a refusal shows nothing. Any exception is reported, and
                    // the job still ends with OK.
                    if (gitUIService != null && gitUIService.canShowSwitchGitModePopup()) {
                        gitUIService.showSwithGitModePopup();
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
                return Status.OK_STATUS;
            }
        };
        // The delay is in milliseconds.
        job.schedule(10000);
    }

}
