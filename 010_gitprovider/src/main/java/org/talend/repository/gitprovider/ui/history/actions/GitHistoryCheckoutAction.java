/*
 * Checks out the commit selected in a commit graph table, restoring the table's affected resources
 * to that revision through a discard-changes handler driven by the ReplaceWithCommit command's
 * execution event. Before that, when the table shows a repository object, it refreshes lock status
 * and stops with a warning if the item is locked by someone else. After the handler returns, it
 * waits for the discard job family to finish, then asks GitHistoryUtils to reload the item and
 * refresh its editor.
 */
package org.talend.repository.gitprovider.ui.history.actions;

import java.lang.reflect.InvocationTargetException;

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
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.gitprovider.core.i18n.Messages;
import org.talend.repository.gitprovider.ui.history.CommitGraphTable;
import org.talend.repository.gitprovider.ui.history.SWTCommit;
import org.talend.repository.gitprovider.utils.GitHistoryUtils;

public class GitHistoryCheckoutAction extends Action {

	/**
	 * Used only to build an execution event whose application context can carry the table's
	 * resource selection.
	 */
	private static final String COMMAND_ID = "org.eclipse.egit.ui.team.ReplaceWithCommit";

	private IServiceLocator serviceLocator;

	private CommitGraphTable commitGraphTable;

	/**
	 * One handler instance is reused across runs; its revision and resources are set again before
	 * each execute.
	 */
	private GitDiscardChangesActionHandler handler = new GitDiscardChangesActionHandler();

	public GitHistoryCheckoutAction(CommitGraphTable commitGraphTable) {
		this.commitGraphTable = commitGraphTable;

		setText("Check Out");
		setToolTipText("Check Out");
		setImageDescriptor(ImageProvider.getImageDesc(ECoreImage.PROCESS_ICON));
	}

	@Override
	public void run() {

		if (commitGraphTable.getRepositoryObject() != null) {
			ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
			try {
				// Lock status is refreshed before the status is read, so the check sees current
				// lock information.
				factory.updateLockStatus();
				factory.initialize();

				Property property = commitGraphTable.getRepositoryObject().getProperty();

				ERepositoryStatus status = factory.getStatus(property.getItem());
				// Only LOCK_BY_OTHER aborts; any other status lets the checkout continue.
				if (status == ERepositoryStatus.LOCK_BY_OTHER) {
					MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages
							.getString("ProcessGITHistoryComposite.checkoutItemLockedWarnMessage.title"), //$NON-NLS-1$
							Messages.getString("ProcessGITHistoryComposite.checkoutItemLockedWarnMessage.message")); //$NON-NLS-1$
					return;
				}

			} catch (PersistenceException e) {
				// A persistence failure is only logged, and the checkout still goes ahead.
				ExceptionHandler.process(e);
			}
		}

		ExecutionEvent event = createExecutionEvent();
		// Only the first selected commit is used when several are selected.
		SWTCommit commit = (SWTCommit) commitGraphTable.getCommitSelection().getFirstElement();
		// The revision is passed as the commit id's full hex name.
		handler.setRevision(commit.getId().name());
		handler.setResourcesInScope(commitGraphTable.getAffectedResources().toArray(new IResource[0]));
		try {
			handler.execute(event);
			// the handler only schedules the discard job: it is awaited, so the files are in place when read
			PlatformUI.getWorkbench().getProgressService()
					.busyCursorWhile(monitor -> Job.getJobManager().join(JobFamilies.DISCARD_CHANGES, monitor));

			GitHistoryUtils util = new GitHistoryUtils();
			IRepositoryViewObject repositoryObject = commitGraphTable.getRepositoryObject();
			// The editor refresh is skipped when the table has no repository object.
			if(repositoryObject != null)
				util.refreshEditor(repositoryObject, repositoryObject.getProperty());

		} catch (ExecutionException | InvocationTargetException | InterruptedException e) {
			ExceptionHandler.process(e);
		}

	}

	private ExecutionEvent createExecutionEvent() {
		IServiceLocator locator = getServiceLocator();
		ICommandService commandService = (ICommandService) locator.getService(ICommandService.class);
		IHandlerService handlerService = (IHandlerService) locator.getService(IHandlerService.class);
		Command command = commandService.getCommand(COMMAND_ID);
		ExecutionEvent event = handlerService.createExecutionEvent(command, null);
		// The "selection" variable is added only when the context is an IEvaluationContext;
		// otherwise the event carries no selection.
		if (event.getApplicationContext() instanceof IEvaluationContext)
			((IEvaluationContext) event.getApplicationContext()).addVariable("selection", //$NON-NLS-1$
					commitGraphTable.getResourceSelection());
		return event;
	}

	private IServiceLocator getServiceLocator() {
		// Resolved lazily from the active workbench window at first use, then cached for the
		// action's lifetime.
		if (serviceLocator == null)
			serviceLocator = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return serviceLocator;
	}

}
