/*
 * Decides which merge conflict items this resolver handles automatically, then resolves them in
 * stages of the merge. isSystemItem accepts an item in one of two ways. Known repository types are
 * accepted directly. Other items are accepted when the auto-merge extensions analyse them and
 * return usable solutions, which are sorted by execution point into four per-item maps.
 * beforeMerge, beforeCheckIntegrity, checkIntegrity and afterCheckIntegrity each run the solutions
 * in their map, after sorting them, and then save results through extractors. Any failure takes
 * its item out of automatic handling, may show a warning dialog, and throws an exception.
 * clearStatus resets all shared state, including the lazily built context, so it must run between
 * merges.
 */
package org.talend.repository.gitmerge.ui.resolvers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.exception.ExceptionMessageDialog;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.automerge.context.AutoMergeContext;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.extractor.IConflictExtractor;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.automerge.model.ModelFactory;
import org.talend.repository.gitmerge.automerge.solution.AdvancedConflictResolveSolutionComparator;
import org.talend.repository.gitmerge.automerge.solution.ESolutionExecutionPoint;
import org.talend.repository.gitmerge.automerge.solution.IConflictResolveSolution;
import org.talend.repository.gitmerge.automerge.solution.StandardConflictReolveSolutionComparator;
import org.talend.repository.gitmerge.context.strategy.MergeStrategyContext;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.exceptions.ConflictInfoException;
import org.talend.repository.gitmerge.exceptions.MergeCancelException;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.services.IGitMergeUIService;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.extension.AutoMergeConflictItemExtentions;
import org.talend.repository.gitmerge.ui.extension.AutoMergeConflictItemExtentionsFactory;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;
import org.talend.repository.gitmerge.ui.managers.MergeManager;
import org.talend.repository.gitmerge.ui.managers.SystemConflictItemsManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitmerge.utils.MergeUtils;

/**
 * <p>
 * System conflict item resolver that use {@link AutoMergeConflictItemExtentions} to resolve conflicts.
 * </p>
 *
 */
public class AutoMergeConflictItemResolver extends AbstractSystemItemConflictResolver {

	private static final Logger log = Logger.getLogger(AutoMergeConflictItemResolver.class);

	/**
	 * Items treated as system items, whether accepted by known type or by extension analysis.
	 * Every phase method returns early when this list is empty. afterCheckIntegrity accepts theirs
	 * or ours for the items here that have no after-phase solutions.
	 */
	protected List<AbstractConflictItem> autoMergeConflictItems;
	
	/**
	 * Created on first use in getAutoMergeExtensions with double-checked locking; volatile lets
	 * other threads see the fully published reference.
	 */
	protected volatile AutoMergeConflictItemExtentions autoMergeExtensions;

	/**
	 * Every conflict info found by analysis, with its solutions, gathered across all accepted
	 * items; it is only filled and cleared in this class, never read for execution.
	 */
	private Map<IConflictInfo, List<IConflictResolveSolution>> allSolutionMap = Collections.synchronizedMap(new LinkedHashMap<IConflictInfo, List<IConflictResolveSolution>>());

	/**
	 * Solutions per item whose execution point is BEFORE_MERGE, run by beforeMerge. The next three
	 * maps hold the other execution points and are run by the matching phase methods.
	 * removeFromAutoMerge drops a failed item from all four.
	 */
	private Map<AbstractConflictItem, List<IConflictResolveSolution>> beforeMergeSolutionMap;

	private Map<AbstractConflictItem, List<IConflictResolveSolution>> beforeCheckIntegritySolutionMap;

	private Map<AbstractConflictItem, List<IConflictResolveSolution>> duringCheckIntegritySolutionMap;

	private Map<AbstractConflictItem, List<IConflictResolveSolution>> afterCheckIntegritySolutionMap;

	/**
	 * Built on first use from the strategy context's merge info. clearStatus sets it back to null
	 * so the next merge builds a new one with current merge info.
	 */
	private volatile IAutoMergeContext autoMergeContext;

	public AutoMergeConflictItemResolver(
			SystemConflictItemsManager systemConflictItemsManager) {
		super(systemConflictItemsManager);
		autoMergeConflictItems = Collections.synchronizedList(MergeUtils.createResizeList(AbstractConflictItem.class));
		// Linked maps keep insertion order, so items are indexed in the order they were accepted;
		// solutions are re-sorted before they run.
		beforeMergeSolutionMap = Collections.synchronizedMap(new LinkedHashMap<AbstractConflictItem, List<IConflictResolveSolution>>());
		beforeCheckIntegritySolutionMap = Collections.synchronizedMap(new LinkedHashMap<AbstractConflictItem, List<IConflictResolveSolution>>());
		duringCheckIntegritySolutionMap = Collections.synchronizedMap(new LinkedHashMap<AbstractConflictItem, List<IConflictResolveSolution>>());
		afterCheckIntegritySolutionMap = Collections.synchronizedMap(new LinkedHashMap<AbstractConflictItem, List<IConflictResolveSolution>>());
	}

	@Override
	public void clearStatus() {
		autoMergeConflictItems.clear();
		if (autoMergeExtensions != null) {
			autoMergeExtensions.clear();
		}
		if (allSolutionMap != null) {
			allSolutionMap.clear();
		}
		if (beforeMergeSolutionMap != null) {
			beforeMergeSolutionMap.clear();
		}
		if (beforeCheckIntegritySolutionMap != null) {
			beforeCheckIntegritySolutionMap.clear();
		}
		if (duringCheckIntegritySolutionMap != null) {
			duringCheckIntegritySolutionMap.clear();
		}
		if (afterCheckIntegritySolutionMap != null) {
			afterCheckIntegritySolutionMap.clear();
		}
		// The context is cleared and then dropped, so getAutoMergeContext rebuilds it rather than
		// reusing an emptied instance.
		if (autoMergeContext != null) {
			autoMergeContext.clear();
			autoMergeContext = null;
		}
	}

	@Override
	public boolean isSystemItem(IProgressMonitor monitor, AbstractConflictItem conflictItem) throws Exception {
		// Known types are accepted without any extension analysis. Extensions are asked only when
		// the strategy allows it.
		if (checkKnownRepoTypes(conflictItem)) {
			return true;
		}
		if (isAllowUseAutoMergeExtensions() && checkSupportByExtensions(monitor, conflictItem)) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts the item only when analysis returns at least one conflict info, every info has at
	 * least one solution, and no info is CAN_NOT_MERGE. Cancellation is rethrown. Any other
	 * throwable is logged and yields false.
	 */
	private boolean checkSupportByExtensions(IProgressMonitor monitor, AbstractConflictItem conflictItem) throws Exception {
		try {
			MergeUtils.checkCancel(monitor);
			IAutoMergeContext context = getAutoMergeContext();
			Map<IConflictInfo, List<IConflictResolveSolution>> solutionMap = getAutoMergeExtensions().analyse(monitor, context, conflictItem);
			// Optional auto-merge log: entries without solutions are prefixed "--- " and the
			// others "+++ ". A failure while logging is reported but does not stop the analysis.
			if (MergeUtils.enableAutoMergeLog()) {
				try {
					log.info("Analysed solutions for " + conflictItem.getFullPath() + "\n\n=========\n"
							+ (Optional.ofNullable(solutionMap).map(m -> {
								StringBuilder builder = new StringBuilder();
								solutionMap.entrySet().stream().forEach(entry -> {
									builder.append(
											(entry.getValue() == null || entry.getValue().isEmpty()) ? "--- " : "+++ ")
											.append(entry).append("\n\n");
								});
								return builder.toString();
							}).orElse("\n")) + "=========\n");
				} catch (Throwable e) {
					ExceptionHandler.process(e);
				}

			}
			if (solutionMap == null || solutionMap.isEmpty()) {
				return false;
			}
			// Collects the solutions of all infos. An early false below discards them, so a
			// rejected item leaves no state in this resolver.
			List<IConflictResolveSolution> resolveSolutions = MergeUtils.createResizeList(IConflictResolveSolution.class);
			for (Entry<IConflictInfo, List<IConflictResolveSolution>> entry : solutionMap.entrySet()) {
				MergeUtils.checkCancel(monitor);
				IConflictInfo conflictInfo = entry.getKey();
				List<IConflictResolveSolution> solutions = entry.getValue();
				if (solutions == null || solutions.isEmpty()) {
					return false;
				}
				resolveSolutions.addAll(solutions);
				if (EAutoMergeStatus.CAN_NOT_MERGE.equals(conflictInfo.getAutoMergeStatus())) {
					return false;
				}
			}

			List<IConflictResolveSolution> beforeMergeSolutions = MergeUtils.createResizeList(IConflictResolveSolution.class);
			List<IConflictResolveSolution> beforeCheckIntegritySolutions = MergeUtils.createResizeList(IConflictResolveSolution.class);
			List<IConflictResolveSolution> duringCheckIntegritySolutions = MergeUtils.createResizeList(IConflictResolveSolution.class);
			List<IConflictResolveSolution> afterCheckIntegritySolutions = MergeUtils.createResizeList(IConflictResolveSolution.class);
			// Sorts each solution by execution point. An unknown point throws, the catch below
			// logs it, and the item is rejected before anything is recorded.
			for (IConflictResolveSolution solution : resolveSolutions) {
				MergeUtils.checkCancel(monitor);
				ESolutionExecutionPoint executionPoint = solution.getExecutionPoint();
				switch (executionPoint) {
				case BEFORE_MERGE:
					beforeMergeSolutions.add(solution);
					break;
				case BEFORE_CHECK_INTEGRITY:
					beforeCheckIntegritySolutions.add(solution);
					break;
				case DURING_CHECK_INTEGRITY:
					duringCheckIntegritySolutions.add(solution);
					break;
				case AFTER_CHECK_INTEGRITY:
					afterCheckIntegritySolutions.add(solution);
					break;
				default:
					throw new Exception("Unhandled execution point: " + executionPoint);
				}
			}
			// Shared state changes only after every check has passed: the item becomes a resolved
			// system item and its solutions go into the maps keyed by this item.
			autoMergeConflictItems.add(conflictItem);
			conflictItem.setSystemItem(true);
			conflictItem.markAsResolved();
			for (Entry<IConflictInfo, List<IConflictResolveSolution>> entry : solutionMap.entrySet()) {
				MergeUtils.mergeResult(allSolutionMap, entry.getKey(), entry.getValue());
			}
			MergeUtils.checkCancel(monitor);
			MergeUtils.mergeResult(beforeMergeSolutionMap, conflictItem, beforeMergeSolutions);
			MergeUtils.mergeResult(beforeCheckIntegritySolutionMap, conflictItem, beforeCheckIntegritySolutions);
			MergeUtils.mergeResult(duringCheckIntegritySolutionMap, conflictItem, duringCheckIntegritySolutions);
			MergeUtils.mergeResult(afterCheckIntegritySolutionMap, conflictItem, afterCheckIntegritySolutions);
			return true;
		} catch (MergeCancelException e) {
			throw e;
		} catch (Throwable e) {
			ExceptionHandler.process(e);
		}
		return false;
	}

	/**
	 * Runs the solutions in the given order. A solution counts as failed if it throws or leaves
	 * its conflict info in any status other than MERGED. Its item is then added to failedList and
	 * the loop goes on. Cancellation stops everything at once. Infos whose solution asks for
	 * automatic saving are saved afterwards, grouped by extractor.
	 */
	private void resolve(IProgressMonitor monitor, IAutoMergeContext context, List<IConflictResolveSolution> solutions,
			List<AbstractConflictItem> failedList) throws MergeException {

		// A set, so an info shared by several solutions is saved only once, in the order first
		// seen.
		Set<IConflictInfo> autoSaveConflictInfos = new LinkedHashSet<IConflictInfo>();
		for (IConflictResolveSolution solution : solutions) {
			try {
				checkCancel(monitor);
				solution.resolve(monitor, context);
				if (!EAutoMergeStatus.MERGED.equals(solution.getConflictInfo().getAutoMergeStatus())) {
					throw new Exception("Resolve conflict failed");
				}
				if (solution.shouldSaveAutomatically()) {
					autoSaveConflictInfos.add(solution.getConflictInfo());
				}
			} catch (MergeCancelException e) {
				throw e;
			} catch (Throwable e) {
				IConflictInfo conflictInfo = solution.getConflictInfo();
				ExceptionHandler.process(new ConflictInfoException("Resolve conflict failed for " + conflictInfo, solution.getConflictInfo(), e));
				failedList.add(conflictInfo.getConflictItem());
			}
		}
		if (autoSaveConflictInfos.isEmpty()) {
			return;
		}

		// Groups infos by their extractor so each extractor saves its group in one call. If no
		// extractor is found for an id, the info's item fails and is left out of the save.
		Map<IConflictExtractor, List<IConflictInfo>> conflictInfoMap = new LinkedHashMap<IConflictExtractor, List<IConflictInfo>>();
		for (IConflictInfo conflictInfo : autoSaveConflictInfos) {
			IConflictExtractor extractor = getAutoMergeExtensions().getExtractor(conflictInfo.getExtractorId());
			if (extractor == null) {
				ExceptionHandler.process(new ConflictInfoException(
						"Can't find extractor: " + conflictInfo.getExtractorId(), conflictInfo, null));
				failedList.add(conflictInfo.getConflictItem());
				continue;
			}
			MergeUtils.mergeResult(conflictInfoMap, extractor, Arrays.asList(conflictInfo));
		}

		try {
			// All saves run in one workspace runnable with the same monitor. A failing extractor
			// fails only its own group; the loop continues with the next extractor.
			GitMergeUtils.runInWorkspaceRunnable(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (Entry<IConflictExtractor, List<IConflictInfo>> entry : conflictInfoMap.entrySet()) {
						try {
							checkCancel(monitor);
							entry.getKey().save(monitor, context, entry.getValue());
						} catch (MergeCancelException e) {
							throw e;
						} catch (Throwable e) {
							// A failed save is reported against every info of the extractor's
							// group, so each of their items is marked failed, since the whole
							// group was not saved.
							for (IConflictInfo conflictInfo : entry.getValue()) {
								ExceptionHandler.process(new ConflictInfoException(
										"Save conflict failed for " + conflictInfo, conflictInfo, e));
								failedList.add(conflictInfo.getConflictItem());
							}
						}
					}
					return null;
				}
			}, monitor);
		} catch (MergeCancelException e) {
			throw e;
		} catch (Throwable e) {
			// Errors raised by the runnable itself, other than cancellation, surface as a
			// MergeException; one that already is a MergeException is rethrown unchanged.
			if (e instanceof MergeException) {
				throw (MergeException) e;
			}
			throw new MergeException(e);
		}
	}

	private boolean isAllowUseAutoMergeExtensions() {
		return getSystemConflictItemsManager().getSystemConflictStrategy().shouldManageAutoMergeExtensions();
	}

	/**
	 * For a GeneralConflictItem the original repository type is checked, not the current one. An
	 * accepted item is marked resolved as KEEP_OTHERS_VERSION only when the strategy manages auto
	 * merge. If that marking throws, the error is logged and the item still counts as handled.
	 */
	private boolean checkKnownRepoTypes(AbstractConflictItem conflictItem) {
		ERepositoryObjectType repObjType = null;
		if (conflictItem instanceof GeneralConflictItem) {
			repObjType = ((GeneralConflictItem) conflictItem).getOriginalRepObjType();
		} else {
			repObjType = conflictItem.getRepositoryObjectType();
		}
		boolean isAutoMergeKnownType = isAutoMergeKnownType(repObjType);
		if (!isAutoMergeKnownType) {
			return isAutoMergeKnownType;
		}
		autoMergeConflictItems.add(conflictItem);
		conflictItem.setSystemItem(true);
		if (getSystemConflictItemsManager().getSystemConflictStrategy().shouldManageAutoMerge()) {
			try {
				conflictItem.markAsResolved(ConflictStatus.KEEP_OTHERS_VERSION);
			} catch (Throwable e) {
				ExceptionHandler.process(e);
			}
		}
		return true;
	}

	/**
	 * Accepted types are job docs, joblet docs, route docs, and any type whose parent is
	 * GENERATED. A null type, or one without a parent, is rejected.
	 */
	private boolean isAutoMergeKnownType(ERepositoryObjectType repObjType) {
		if (repObjType == null) {
			return false;
		}
		if (repObjType == ERepositoryObjectType.JOB_DOC) {
			return true;
		}
		if (repObjType == ERepositoryObjectType.JOBLET_DOC) {
			return true;
		}
		if (repObjType == MergeUIConstants.DIRepoObjTypes.ROUTE_DOC) {
			return true;
		}
		ERepositoryObjectType parentObjType = ERepositoryObjectType.findParentType(repObjType);
		if (parentObjType == null) {
			return false;
		}
		if (parentObjType == ERepositoryObjectType.GENERATED) {
			return true;
		}
		return false;
	}

	private AutoMergeConflictItemExtentions getAutoMergeExtensions() {
		if (autoMergeExtensions == null) {
			synchronized (this) {
				if (autoMergeExtensions == null) {
					autoMergeExtensions = AutoMergeConflictItemExtentionsFactory.getExtentions();
				}
			}
		}
		return autoMergeExtensions;
	}

	/**
	 * Runs with hidePopup true, so no dialog appears at this stage. Every throwable, including the
	 * failure exception from autoMergeConflicts, is logged here and not propagated, so the merge
	 * goes on.
	 */
	public void beforeMerge(IProgressMonitor monitor) throws Exception {
		if (beforeMergeSolutionMap.isEmpty()) {
			return;
		}
		IAutoMergeContext context = getAutoMergeContext();
		try {
			autoMergeConflicts(monitor, context, beforeMergeSolutionMap, true);
		} catch (Throwable e) {
			ExceptionHandler.process(e);
		}
	}

	@Override
	public void beforeCheckIntegrity(IProgressMonitor progressMonitor) throws Exception {
		// The superclass step runs before this phase's solutions. Only items that had solutions in
		// this phase get addIndex afterwards; if a run fails, the exception skips the indexing.
		if (autoMergeConflictItems.isEmpty()) {
			return;
		}
		super.beforeCheckIntegrity(progressMonitor);
		IAutoMergeContext context = getAutoMergeContext();
		autoMergeConflicts(progressMonitor, context, beforeCheckIntegritySolutionMap, false);
		Iterator<AbstractConflictItem> conflictItemIter = beforeCheckIntegritySolutionMap.keySet().iterator();
		while (conflictItemIter.hasNext()) {
			checkCancel(progressMonitor);
			AbstractConflictItem conflictItem = conflictItemIter.next();
			conflictItem.addIndex();
		}
	}

	@Override
	@Deprecated
	public void checkIntegrity(AbstractConflictItem item, IProgressMonitor progressMonitor) throws Exception {
		// The single-item variant is not supported; this stage needs all items together, so
		// callers must use the monitor-only overload.
		throw new UnsupportedOperationException("Use checkIntegrity(IProgressMonitor) instead");
	}

	public void checkIntegrity(IProgressMonitor progressMonitor) throws Exception {
		if (autoMergeConflictItems.isEmpty()) {
			return;
		}
		// The superclass checks each item before any during-check solutions run.
		for (AbstractConflictItem item : autoMergeConflictItems) {
			super.checkIntegrity(item, progressMonitor);
		}
		IAutoMergeContext context = getAutoMergeContext();
		autoMergeConflicts(progressMonitor, context, duringCheckIntegritySolutionMap, false);
		Iterator<AbstractConflictItem> conflictItemIter = duringCheckIntegritySolutionMap.keySet().iterator();
		while (conflictItemIter.hasNext()) {
			checkCancel(progressMonitor);
			AbstractConflictItem conflictItem = conflictItemIter.next();
			conflictItem.addIndex();
		}
	}

	@Override
	public void afterCheckIntegrity(IProgressMonitor progressMonitor) throws Exception {
		if (autoMergeConflictItems.isEmpty()) {
			return;
		}
		super.afterCheckIntegrity(progressMonitor);
		IAutoMergeContext context = getAutoMergeContext();
		autoMergeConflicts(progressMonitor, context, afterCheckIntegritySolutionMap, false);
		// Items that had after-phase solutions are indexed directly. Each remaining item applies
		// the version its status names; for example, a known-type item marked KEEP_OTHERS_VERSION
		// gets acceptTheirs. Items with any other status are only indexed.
		List<AbstractConflictItem> visited = MergeUtils.createResizeList(AbstractConflictItem.class);
		Iterator<AbstractConflictItem> conflictItemIter = afterCheckIntegritySolutionMap.keySet().iterator();
		while (conflictItemIter.hasNext()) {
			checkCancel(progressMonitor);
			AbstractConflictItem conflictItem = conflictItemIter.next();
			visited.add(conflictItem);
			conflictItem.addIndex();
		}
		// A copy, so removeAll does not change the shared list.
		List<AbstractConflictItem> allItems = new LinkedList<AbstractConflictItem>(autoMergeConflictItems);
		allItems.removeAll(visited);
		for (AbstractConflictItem item : allItems) {
			checkCancel(progressMonitor);
			if (ConflictStatus.KEEP_OTHERS_VERSION.equals(item.getConflictStatus())) {
				item.acceptTheirs(progressMonitor);
			} else if (ConflictStatus.KEEP_SELF_VERSION.equals(item.getConflictStatus())) {
				item.acceptOurs(progressMonitor);
			}
			checkCancel(progressMonitor);
			item.addIndex();
		}
	}

	/**
	 * Items are taken out of automatic handling at once, on the calling thread. The dialog is
	 * queued asynchronously on the UI thread and is skipped when hidePopup is set or the merge
	 * type is 1.
	 */
	private void onAutoMergeFailed(final List<AbstractConflictItem> failedItems, boolean hidePopup) {
		try {
			boolean needPopup = true;
			if (hidePopup || MergeManager.getInstance().getMergeType() == 1) {
				needPopup = false;
			}
			for (AbstractConflictItem conflictItem : failedItems) {
				removeFromAutoMerge(conflictItem);
			}
			if (needPopup) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						// Showing the dialog, switching perspective and refreshing the view each
						// have their own catch, so a failure in one step does not skip the others.
						try {
							StringBuilder strBuilder = new StringBuilder();
							failedItems.forEach(i -> strBuilder.append(i.getFullPath()).append("\n"));
							ExceptionMessageDialog dialog = new ExceptionMessageDialog(
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									Messages.getString("AutoMergeConflictItemResolver.autoMerge.failed.title"), null,
									Messages.getString("AutoMergeConflictItemResolver.autoMerge.failed.desc"),
									MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0, null);
							dialog.setExceptionString(strBuilder.toString());
							dialog.open();
						} catch (Throwable e) {
							ExceptionHandler.process(e);
						}

						try {
							IGitMergeUIService.get().switchToMergePerspective();
						} catch (Throwable e) {
							ExceptionHandler.process(e);
						}
						try {
							MergeManager.getInstance().refreshConflictView();
						} catch (Throwable e) {
							ExceptionHandler.process(e);
						}

					}
				});

			}

		} catch (Throwable exception) {
			ExceptionHandler.process(exception);
		}
	}

	/**
	 * Turns the item back into a plain CONFLICT that is no longer a system item. It is removed
	 * from the list and from all four phase maps, so later phases neither run its solutions nor
	 * accept a version for it. allSolutionMap is left as it is.
	 */
	private void removeFromAutoMerge(AbstractConflictItem conflictItem) {
		conflictItem.setSystemItem(false);
		conflictItem.setConflictStatus(ConflictStatus.CONFLICT);
		AbstractConflictUIItem conflictUIItem = conflictItem.getConflictUIItem();
		if (conflictUIItem != null) {
			conflictUIItem.setVisible(null);
		}
		autoMergeConflictItems.remove(conflictItem);
		beforeMergeSolutionMap.remove(conflictItem);
		beforeCheckIntegritySolutionMap.remove(conflictItem);
		duringCheckIntegritySolutionMap.remove(conflictItem);
		afterCheckIntegritySolutionMap.remove(conflictItem);
	}

	/**
	 * Flattens the solutions of every item, in map order, and sorts them across items. The run
	 * order therefore comes from the comparators, not from item grouping.
	 */
	private void autoMergeConflicts(IProgressMonitor monitor, IAutoMergeContext context,
			Map<AbstractConflictItem, List<IConflictResolveSolution>> solutionMap, boolean hidePopup) throws Exception {
		if (!isAllowUseAutoMergeExtensions()) {
			return;
		}
		if (solutionMap == null || solutionMap.isEmpty()) {
			return;
		}
		List<IConflictResolveSolution> solutions = MergeUtils.createResizeList(IConflictResolveSolution.class);
		for (Entry<AbstractConflictItem, List<IConflictResolveSolution>> entry : solutionMap.entrySet()) {
			solutions.addAll(entry.getValue());
		}
		checkCancel(monitor);
		sortSolutions(solutions);
		autoMergeConflicts(monitor, context, solutions, hidePopup);
	}

	private void autoMergeConflicts(IProgressMonitor monitor, IAutoMergeContext context,
			List<IConflictResolveSolution> solutions, boolean hidePopup) throws Exception {
		if (!isAllowUseAutoMergeExtensions()) {
			return;
		}
		// EMF resources held by the model factory are removed before the empty check, so even a
		// run with no solutions clears them.
		context.getModelFactory().removeAllEmfResource();
		List<AbstractConflictItem> failedItems = MergeUtils.createResizeList(AbstractConflictItem.class);
		if (solutions == null || solutions.isEmpty()) {
			return;
		}
		checkCancel(monitor);
		resolve(monitor, context, solutions, failedItems);
		// After the failed items have been handled and reported, the exception is flagged as
		// processed; callers still get an exception and cannot go on as if the run succeeded.
		if (!failedItems.isEmpty()) {
			onAutoMergeFailed(failedItems, hidePopup);
			ConflictInfoException ex = new ConflictInfoException("auto merge failed", null, new Exception(""));
			ex.setProcessed(true);
			throw ex;
		}
	}

	/**
	 * Same double-checked lazy creation as the extensions. The cast requires the strategy's
	 * context to be a MergeStrategyContext.
	 */
	private IAutoMergeContext getAutoMergeContext() {
		if (autoMergeContext == null) {
			synchronized (this) {
				if (autoMergeContext == null) {
					AutoMergeContext context = new AutoMergeContext();
					context.setModelFactory(new ModelFactory());
					MergeStrategyContext strategyContext = (MergeStrategyContext) getSystemConflictItemsManager()
							.getSystemConflictStrategy().getStrategyContext();
					context.setMergeInfo(strategyContext.getMergeInfo());
					autoMergeContext = context;
				}
			}
		}
		return autoMergeContext;
	}
	
	/**
	 * Two passes: if the sort is stable, the advanced comparator decides the final order, and
	 * solutions it ranks equal keep the order set by the standard comparator.
	 */
	public void sortSolutions(List<IConflictResolveSolution> solutions) {
		solutions.sort(new StandardConflictReolveSolutionComparator());
		solutions.sort(new AdvancedConflictResolveSolutionComparator());
	}

}
