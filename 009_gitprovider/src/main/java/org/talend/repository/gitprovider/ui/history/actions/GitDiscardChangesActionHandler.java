/*
 * Discards changes to a chosen set of resources against a chosen revision, after the user
 * confirms. Callers set the revision and the resource array through the setters before execute.
 * execute builds a GitDiscardChangesOperation from those fields and runs it in a user-visible
 * workspace job. The job belongs to the discard-changes family, and its scheduling rule comes from
 * GitSchedulingRuleManager based on the operation's own rule.
 */
package org.talend.repository.gitprovider.ui.history.actions;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.ui.Activator;
import org.eclipse.egit.ui.JobFamilies;
import org.eclipse.egit.ui.internal.UIText;
import org.eclipse.egit.ui.internal.actions.DiscardChangesActionHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.talend.repository.gitprovider.schedulingrule.GitSchedulingRuleManager;

public class GitDiscardChangesActionHandler extends DiscardChangesActionHandler {

    /**
     * @param revision the revision to set
     */
    public void setRevision(String revision) {
        // Read only when execute builds the operation, so it must be set before execute.
        this.revision = revision;
    }

    /**
     * @param resourcesInScope the resourcesInScope to set
     */
    public void setResourcesInScope(IResource[] resourcesInScope) {
        // The array reference is stored as given.
        this.resourcesInScope = resourcesInScope;
    }

    private String revision;

    private IResource[] resourcesInScope;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The confirmation text is formatted with an empty argument. Declining returns false
        // without scheduling anything.
        boolean performAction = MessageDialog.openConfirm(getShell(event),
                UIText.DiscardChangesAction_confirmActionTitle,
                MessageFormat.format(UIText.DiscardChangesAction_confirmActionMessage, ""));

        if (!performAction) {
            return performAction;
        }
        // Uses the revision and resources held at this moment; later setter calls do not affect
        // this job.
        final GitDiscardChangesOperation operation = new GitDiscardChangesOperation(resourcesInScope, this.revision);

        String jobname = UIText.DiscardChangesAction_discardChanges;
        Job job = new WorkspaceJob(jobname) {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) {
                try {
                    operation.execute(monitor);
                } catch (CoreException e) {
                    // A failed operation becomes the job's error status instead of being thrown.
                    return Activator.createErrorStatus(e.getStatus().getMessage(), e);
                }
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family) {
                // Membership in the discard-changes family lets callers find or wait for this job
                // by family.
                if (family.equals(JobFamilies.DISCARD_CHANGES))
                    return true;
                return super.belongsTo(family);
            }
        };
        ISchedulingRule rule = GitSchedulingRuleManager.getInstance().getDefaultGitSchedulingRule(operation.getSchedulingRule());
        job.setUser(true);
        job.setRule(rule);
        job.schedule();
        // Returns true once the job is scheduled, without waiting for the discard to finish.
        return performAction;
    }

}
