/*
 * Replaces the item shown in a commit history table with its content at a selected commit. When
 * run, it refuses to act if another user holds the item's lock. Otherwise it drives a
 * discard-changes handler through an execution event built for the EGit replace-with-commit
 * command, then waits for the discard jobs to finish. Job and joblet items then get their editor
 * refreshed, and other item kinds are handed to an optional history service. The workbench service
 * locator is looked up once and cached for later runs.
 */
package org.talend.repository.gitprovider.ui.history.actions;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.ui.JobFamilies;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.image.ECoreImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitprovider.core.GitUIContentServiceProviderManager;
import org.talend.repository.gitprovider.core.IGITHistoryService;
import org.talend.repository.gitprovider.ui.history.CommitGraphTable;
import org.talend.repository.gitprovider.ui.history.SWTCommit;
import org.talend.repository.gitprovider.ui.i18n.Messages;
import org.talend.repository.gitprovider.utils.GitHistoryUtils;

public class GitHistoryCheckoutAction extends Action {

    /**
     * This command is used only to build the execution event; the locally held handler is what
     * actually executes.
     */
    private static final String COMMAND_ID = "org.eclipse.egit.ui.team.ReplaceWithCommit"; //$NON-NLS-1$

    /**
     * Stays null until the first checkout; getServiceLocator fills it.
     */
    private IServiceLocator serviceLocator;

    private CommitGraphTable commitGraphTable;

    /**
     * One handler is created per action and reused, and the revision and resources are set again
     * before every execute, so values from an earlier run are replaced.
     */
    private GitDiscardChangesActionHandler handler;

    public GitHistoryCheckoutAction(CommitGraphTable commitGraphTable) {
        super();

        this.commitGraphTable = commitGraphTable;
        handler = new GitDiscardChangesActionHandler();

        setText("Check Out"); //$NON-NLS-1$
        setToolTipText("Check Out"); //$NON-NLS-1$
        setImageDescriptor(ImageProvider.getImageDesc(ECoreImage.PROCESS_ICON));

    }

    @Override
    public void run() {
        // create temp checked out folder
        IRepositoryViewObject repositoryObject = commitGraphTable.getRepositoryObject();
        if (repositoryObject != null) {
            // Check if File is locked by another User
            ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
            try {
                // Lock status is refreshed before the status is read, so the check sees current
                // locks.
                factory.updateLockStatus();
                factory.initialize();
                Property property = repositoryObject.getProperty();
                ERepositoryStatus status = factory.getStatus(property.getItem());

                if (status == ERepositoryStatus.LOCK_BY_OTHER) {
                    MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
                            Messages.getString("ProcessGITHistoryComposite.checkoutItemLockedWarnMessage.title"), //$NON-NLS-1$
                            Messages.getString("ProcessGITHistoryComposite.checkoutItemLockedWarnMessage.message")); //$NON-NLS-1$
                    // Returning here leaves the workspace files untouched.
                    return;
                }
            } catch (PersistenceException e) {
                // A failure while reading the lock state is only reported; execution falls through
                // and the checkout still runs.
                ExceptionHandler.process(e);
            }
            // Only the first element of the commit selection is used, even when several commits
            // are selected.
            SWTCommit commit = (SWTCommit) commitGraphTable.getCommitSelection().getFirstElement();
            List<IResource> affectedResources = commitGraphTable.getAffectedResources();
            // The result matters only in the non-job branch below; job and joblet editors are
            // refreshed whatever it is.
            boolean doCheckout = checkoutToTempFolder(commit, affectedResources);
            Item item = repositoryObject.getProperty().getItem();
            // refresh the editor when it is a job or joblet item
            if (item instanceof JobletProcessItem || item instanceof ProcessItem) {
                GitHistoryUtils util = new GitHistoryUtils();
                util.refreshEditor(repositoryObject, repositoryObject.getProperty());
            } else {
                IGITHistoryService service = GitUIContentServiceProviderManager.getGITHistoryService();
                if (service != null) {
                    // The commit id is passed as its name string, together with the same resource
                    // list that was checked out.
                    service.handleGITHistoryCheckout(repositoryObject, affectedResources, commit.getId().name(), doCheckout);
                }
            }
        }
    }

    /**
     * Returns the handler's boolean result after the discard jobs have been joined, or false when
     * execution fails or the wait is interrupted or fails.
     */
    private boolean checkoutToTempFolder(SWTCommit commit, List<IResource> affectedResources) {
        ExecutionEvent event = createExecutionEvent();
        handler.setRevision(commit.getId().name());
        // The list is copied into an array because the handler takes its scope as an array.
        handler.setResourcesInScope(affectedResources.toArray(new IResource[0]));
        try {
            boolean done = (boolean) handler.execute(event);
            // the handler only schedules the discard job: it is awaited, so the files are in place when read
            PlatformUI.getWorkbench().getProgressService()
                    .busyCursorWhile(monitor -> Job.getJobManager().join(JobFamilies.DISCARD_CHANGES, monitor));
            return done;
        } catch (ExecutionException | InvocationTargetException | InterruptedException e) {
            ExceptionHandler.process(e);
        }
        return false;
    }

    /**
     * The event has no trigger. When its application context can hold variables, the table's
     * resource selection is stored under "selection", so a handler reading that variable gets the
     * table's resources.
     */
    private ExecutionEvent createExecutionEvent() {
        IServiceLocator locator = getServiceLocator();
        ICommandService srv = locator.getService(ICommandService.class);
        IHandlerService hsrv = locator.getService(IHandlerService.class);
        Command command = srv.getCommand(COMMAND_ID);
        ExecutionEvent event = hsrv.createExecutionEvent(command, null);
        if (event.getApplicationContext() instanceof IEvaluationContext) {
            ((IEvaluationContext) event.getApplicationContext()).addVariable("selection", //$NON-NLS-1$
                    commitGraphTable.getResourceSelection());
        }
        return event;
    }

    /**
     * The first lookup takes the active workbench window, and later calls reuse that same window
     * even if another window is active by then.
     */
    private IServiceLocator getServiceLocator() {
        if (this.serviceLocator == null) {
            this.serviceLocator = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        return this.serviceLocator;
    }
}
