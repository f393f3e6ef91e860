/*
 * Combines Git merge-conflict data from three kinds of per-project managers: one for the current
 * project, a list for other projects, and a list for projects that cannot be identified. Conflict
 * files, items and UI items are each built lazily by joining the results in a fixed order: the
 * current manager first, then each other-project manager, then each unknown-project manager. The
 * results stay cached until clearStatus resets them. Subclasses supply the concrete managers and
 * the conflict and commit status maps, and they reach the manager lists and project maps through
 * protected getters. The handler given to the constructor supplies the Git handler, repository,
 * commits and folders, and most accessors forward to it.
 */
package org.talend.repository.gitmerge.ui.managers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.Repository;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.advisers.AbstractConflictItemResolveAdviser;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.exceptions.CommitException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.AbstractConflictUIItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.items.ITalendRevCommit;
import org.talend.repository.gitmerge.ui.MergeUIConstants;
import org.talend.repository.gitmerge.ui.handler.IConflictItemsHandler;
import org.talend.repository.gitmerge.ui.handler.ISystemConflictStrategy;
import org.talend.repository.gitmerge.ui.i18n.Messages;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractCurrentProjectConflictManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractOtherProjectConflictManager;
import org.talend.repository.gitmerge.ui.managers.projects.AbstractUnknownProjectConflictManager;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;
import org.talend.repository.gitprovider.core.GitHandler;

public abstract class ConflictItemsManager {

	public static final String DIRRECTORY_SEPEARTOR = "/";

	private ConflictItemResolveAdvisersManager conflictResolveAdvisersManager;

	private List<AbstractConflictItem> conflictItems;

	private List<AbstractConflictUIItem> conflictUIItems;

	private List<ConflictFile> conflictFiles;

	private IConflictItemsHandler mergeManager;

	/**
	 * Filled on the first call to getGitRootDirectoryStr and set back to null by clearStatus, so
	 * the next call recomputes it from the repository.
	 */
	private String gitRootDirectoryStr; // cache

	/**
	 * Maps a project technical label to its conflict paths, in the order they were met. The map is
	 * created once in the constructor and afterwards only cleared, never replaced, so it is never
	 * null.
	 */
	private Map<String, List<String>> projectConflictPathsMap;

	/**
	 * conflict managers for other porjects
	 */
	private Map<String, AbstractOtherProjectConflictManager> otherProjectsMap;

	/**
	 * conflict managers for unknown projects
	 */
	private Map<String, AbstractUnknownProjectConflictManager> unknownProjectsMap;

	/**
	 * Created by the subclass factory during construction and replaceable through
	 * setCurrentProjectConflictManager. clearStatus resets its state but keeps the instance,
	 * unlike the other-project and unknown-project lists, which are emptied.
	 */
	private AbstractCurrentProjectConflictManager currentProjectConflictManager;

	/**
	 * conflict manager for other projects(that have files in merging)
	 */
	private List<AbstractOtherProjectConflictManager> otherProjectConflictManagers;

	/**
	 * conflict manager for unknown project(cannot identify which project belongs)
	 */
	private List<AbstractUnknownProjectConflictManager> unknownProjectConflictManagers;

	/**
	 * Only set from outside through setOriginalGitStatus; this class never computes it, and
	 * clearStatus sets it back to null.
	 */
	private Status originalGitStatus;

	/**
	 * Defaults to true unless the system property says otherwise. The constructor may recompute it
	 * with a false default, and the value does not change after construction.
	 */
	private boolean skipInternalCommit = Boolean.valueOf(System.getProperty("talend.studio.git.merge.skipInternalCommit",
	        Boolean.TRUE.toString()));

	/**
	 * createCurrentProjectConflictManager runs before mergeManager is assigned. A subclass
	 * implementation therefore cannot rely on getConflictItemsHandler or on its own field
	 * initializers, because both are still unset at that point.
	 */
	public ConflictItemsManager(IConflictItemsHandler mergeManager) throws Exception {
		this.conflictResolveAdvisersManager = ConflictItemResolveAdvisersManager.getInstance();
		this.currentProjectConflictManager = createCurrentProjectConflictManager();
		this.otherProjectConflictManagers = new LinkedList<AbstractOtherProjectConflictManager>();
		this.unknownProjectConflictManagers = new LinkedList<AbstractUnknownProjectConflictManager>();
		this.projectConflictPathsMap = new HashMap<String, List<String>>();

		this.mergeManager = mergeManager;
		// Only in standard mode with a manual commit strategy does the default flip to false,
		// while an explicitly set property still wins. For example, with no property set and
		// manual commit, the flag is false; with the property set to "true", it is true in both
		// branches.
		if (mergeManager.getGitHandler() != null && mergeManager.getGitHandler().isStandardMode()
		        && mergeManager.getGitHandler().getGitRepositoryFactory().getCommitStratey().useManualCommit()) {
			this.skipInternalCommit = Boolean.valueOf(
			        System.getProperty("talend.studio.git.merge.skipInternalCommit", Boolean.FALSE.toString()));
		}
	}

	/**
	 * Each other-project and unknown-project manager is cleared before its list is emptied;
	 * emptying first would drop those managers with their state still set. An exception from the
	 * current manager's clearStatus propagates and skips the rest. Exceptions from the other
	 * managers are logged, and clearing continues. Setting the caches to null makes the next
	 * getter rebuild them.
	 */
	public void clearStatus() throws Exception {
		currentProjectConflictManager.clearStatus();
		clearOtherProjectManagersStatus();
		clearUnknownProjectManagersStatus();
		otherProjectConflictManagers.clear();
		unknownProjectConflictManagers.clear();

		this.conflictItems = null;
		this.conflictUIItems = null;
		this.conflictFiles = null;
		this.gitRootDirectoryStr = null;
		this.projectConflictPathsMap.clear();
		this.otherProjectsMap = null;
		this.unknownProjectsMap = null;

		this.originalGitStatus = null;
	}

	/**
	 * Only posts a subtask message, and a null monitor is accepted.
	 */
	protected void init(IProgressMonitor progressMonitor) throws Exception {
		showProgressMessage(progressMonitor, Messages.getString("mergeService.resolveConflict.progress.conflictItemsManager.init"));
	}

	public boolean useWorkspaceVersionItem() {
		return getConflictItemsHandler().useWorkspaceVersion();
	}

	/**
	 * Groups each conflict path under its first segment, taken as the project name. A path with a
	 * single segment lies at the root and goes to the current project. For example,
	 * "P1/process/a.item" is filed under "P1", while "a.txt" is filed under the current project's
	 * technical label. The map is cleared first, so paths from an earlier merge do not remain, and
	 * duplicate paths are kept.
	 */
	protected void buildProjectConflictPathsMap(Collection<String> conflictPathSet) throws CommitException {
		projectConflictPathsMap.clear();

		AbstractCurrentProjectConflictManager curConflictManager = getCurrentProjectConflictManager();
		String currentProjectName = curConflictManager.getConflictProject().getTechnicalLabel();

		Iterator<String> iter = conflictPathSet.iterator();
		while (iter.hasNext()) {
			String conflictPathStr = iter.next();
			IPath conflictPath = new Path(conflictPathStr);
			String projectName = conflictPath.segment(0);

			if (conflictPath.segmentCount() == 1) {
				projectName = currentProjectName;
			}

			List<String> conflictPathList = projectConflictPathsMap.get(projectName);
			if (conflictPathList == null) {
				conflictPathList = new LinkedList<String>();
				projectConflictPathsMap.put(projectName, conflictPathList);
			}
			conflictPathList.add(conflictPathStr);
		}
	}

	public abstract void cleanConflictFile(ConflictFile file) throws Exception;

	/**
	 * On first use, the list is built inside a workspace runnable on the workspace root with a
	 * throwaway progress monitor. Exceptions are logged rather than thrown, so if the runnable
	 * fails before the list is assigned, null is returned and the next call tries again.
	 */
	public List<ConflictFile> getConflictFiles() {
		if (conflictFiles == null) {
			Callable<Void> generateConflictFiles = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					generateConflictFiles(null);
					return null;
				}
			};
			try {
				GitMergeUtils.runInWorkspaceRunnable(generateConflictFiles, ResourcesPlugin.getWorkspace().getRoot(),
						new NullProgressMonitor());
			} catch (Exception e) {
				ExceptionHandler.process(e);
			}
		}
		return conflictFiles;
	}

	/**
	 * Always replaces the cached list, even when one already exists. Sub-manager results that are
	 * null or empty are skipped, and the order is current project, then other projects, then
	 * unknown projects. Synchronized so that two concurrent rebuilds cannot interleave their
	 * additions into the shared field.
	 */
	protected synchronized List<ConflictFile> generateConflictFiles(Collection<String> files) {
		conflictFiles = new LinkedList<ConflictFile>();

		List<ConflictFile> currentProjectConflictFiles = currentProjectConflictManager.getConflictFiles();
		if (currentProjectConflictFiles != null && !currentProjectConflictFiles.isEmpty()) {
			conflictFiles.addAll(currentProjectConflictFiles);
		}

		if (otherProjectConflictManagers != null && !otherProjectConflictManagers.isEmpty()) {
			Iterator<AbstractOtherProjectConflictManager> iter = otherProjectConflictManagers.iterator();
			while (iter.hasNext()) {
				AbstractOtherProjectConflictManager otherProjectConflictManager = iter.next();

				List<ConflictFile> otherProjectConflictFiles = otherProjectConflictManager.getConflictFiles();
				if (otherProjectConflictFiles != null && !otherProjectConflictFiles.isEmpty()) {
					conflictFiles.addAll(otherProjectConflictFiles);
				}

			}
		}

		if (unknownProjectConflictManagers != null && !unknownProjectConflictManagers.isEmpty()) {
			Iterator<AbstractUnknownProjectConflictManager> iter = unknownProjectConflictManagers.iterator();
			while (iter.hasNext()) {
				AbstractUnknownProjectConflictManager unknownProjectConflictManager = iter.next();

				List<ConflictFile> unknownProjectConflictFiles = unknownProjectConflictManager.getConflictFiles();
				if (unknownProjectConflictFiles != null && !unknownProjectConflictFiles.isEmpty()) {
					conflictFiles.addAll(unknownProjectConflictFiles);
				}

			}
		}

		return conflictFiles;
	}

	/**
	 * A non-null list set here is returned as-is by getConflictItems, which then skips
	 * aggregation.
	 */
	protected void setConflictItems(List<AbstractConflictItem> items) {
		this.conflictItems = items;
	}

	/**
	 * The field is assigned before the sub-managers are queried. If one of them throws, the
	 * exception propagates, but later calls return the partly filled list instead of rebuilding
	 * it. clearStatus is the way to force a rebuild.
	 */
	public List<AbstractConflictItem> getConflictItems(IProgressMonitor progressMonitor) throws Exception {
		if (conflictItems == null) {
			conflictItems = new LinkedList<AbstractConflictItem>();

			List<AbstractConflictItem> currentProjectConflictItems = currentProjectConflictManager
					.getConflictItems(progressMonitor);
			if (currentProjectConflictItems != null && !currentProjectConflictItems.isEmpty()) {
				conflictItems.addAll(currentProjectConflictItems);
			}

			if (otherProjectConflictManagers != null && !otherProjectConflictManagers.isEmpty()) {
				Iterator<AbstractOtherProjectConflictManager> iter = otherProjectConflictManagers.iterator();
				while (iter.hasNext()) {
					AbstractOtherProjectConflictManager otherProjectConflictManager = iter.next();

					List<AbstractConflictItem> otherConflictItems = otherProjectConflictManager
							.getConflictItems(progressMonitor);
					if (otherConflictItems != null && !otherConflictItems.isEmpty()) {
						conflictItems.addAll(otherConflictItems);
					}

				}
			}

			if (unknownProjectConflictManagers != null && !unknownProjectConflictManagers.isEmpty()) {
				Iterator<AbstractUnknownProjectConflictManager> iter = unknownProjectConflictManagers.iterator();
				while (iter.hasNext()) {
					AbstractUnknownProjectConflictManager unknownProjectConflictManager = iter.next();

					List<AbstractConflictItem> unknownConflictItems = unknownProjectConflictManager
							.getConflictItems(progressMonitor);
					if (unknownConflictItems != null && !unknownConflictItems.isEmpty()) {
						conflictItems.addAll(unknownConflictItems);
					}

				}
			}
		}
		return conflictItems;
	}

	protected void setConflictUIItems(List<AbstractConflictUIItem> uiItems) {
		this.conflictUIItems = uiItems;
	}

	/**
	 * Uses the same lazy pattern and order as getConflictItems: the first non-null value is kept
	 * until clearStatus or setConflictUIItems replaces it.
	 */
	public List<AbstractConflictUIItem> getConflictUIItems(IProgressMonitor progressMonitor) throws Exception {
		if (conflictUIItems == null) {
			conflictUIItems = new LinkedList<AbstractConflictUIItem>();

			List<AbstractConflictUIItem> currentProjectConflictUIItems = currentProjectConflictManager.getConflictUIItems(progressMonitor);
			if (currentProjectConflictUIItems != null && !currentProjectConflictUIItems.isEmpty()) {
				conflictUIItems.addAll(currentProjectConflictUIItems);
			}

			if (otherProjectConflictManagers != null && !otherProjectConflictManagers.isEmpty()) {
				Iterator<AbstractOtherProjectConflictManager> iter = otherProjectConflictManagers.iterator();
				while (iter.hasNext()) {
					AbstractOtherProjectConflictManager otherProjectConflictManager = iter.next();

					List<AbstractConflictUIItem> otherConflictUIItems = otherProjectConflictManager.getConflictUIItems(progressMonitor);
					if (otherConflictUIItems != null && !otherConflictUIItems.isEmpty()) {
						conflictUIItems.addAll(otherConflictUIItems);
					}

				}
			}

			if (unknownProjectConflictManagers != null && !unknownProjectConflictManagers.isEmpty()) {
				Iterator<AbstractUnknownProjectConflictManager> iter = unknownProjectConflictManagers.iterator();
				while (iter.hasNext()) {
					AbstractUnknownProjectConflictManager unknownProjectConflictManager = iter.next();

					List<AbstractConflictUIItem> unknownConflictUIItems = unknownProjectConflictManager.getConflictUIItems(progressMonitor);
					if (unknownConflictUIItems != null && !unknownConflictUIItems.isEmpty()) {
						conflictUIItems.addAll(unknownConflictUIItems);
					}

				}
			}
		}
		return conflictUIItems;
	}

	/**
	 * Checks unknown-project managers first, then other-project managers, then the current
	 * project, which is the reverse of the aggregation order. The first exception stops all later
	 * checks.
	 */
	public void checkIntegrity(IProgressMonitor progressMonitor) throws Exception {
		if (this.unknownProjectConflictManagers != null && !unknownProjectConflictManagers.isEmpty()) {
			Iterator<AbstractUnknownProjectConflictManager> iter = unknownProjectConflictManagers.iterator();
			while (iter.hasNext()) {
				AbstractUnknownProjectConflictManager unknownProjectConflictManager = iter.next();
				unknownProjectConflictManager.checkIntegrity(progressMonitor);
			}
		}

		if (this.otherProjectConflictManagers != null && !otherProjectConflictManagers.isEmpty()) {
			Iterator<AbstractOtherProjectConflictManager> iter = otherProjectConflictManagers.iterator();
			while (iter.hasNext()) {
				AbstractOtherProjectConflictManager otherProjectConflictManager = iter.next();
				otherProjectConflictManager.checkIntegrity(progressMonitor);
			}
		}

		currentProjectConflictManager.checkIntegrity(progressMonitor);
	}

	/**
	 * Each failure is logged and skipped, so one failing manager does not stop the rest from being
	 * cleared.
	 */
	private void clearOtherProjectManagersStatus() {
		if (otherProjectConflictManagers != null && !otherProjectConflictManagers.isEmpty()) {
			Iterator<AbstractOtherProjectConflictManager> iter = otherProjectConflictManagers.iterator();
			while (iter.hasNext()) {
				AbstractOtherProjectConflictManager otherProjectConflictManager = iter.next();
				try {
					otherProjectConflictManager.clearStatus();
				} catch (Exception e) {
					ExceptionHandler.process(e);
				}
			}
		}
	}

	private void clearUnknownProjectManagersStatus() {
		if (unknownProjectConflictManagers != null && !unknownProjectConflictManagers.isEmpty()) {
			Iterator<AbstractUnknownProjectConflictManager> iter = unknownProjectConflictManagers.iterator();
			while (iter.hasNext()) {
				AbstractUnknownProjectConflictManager unknownProjectConflictManager = iter.next();
				try {
					unknownProjectConflictManager.clearStatus();
				} catch (Exception e) {
					ExceptionHandler.process(e);
				}
			}
		}
	}

	/**
	 * Called from the constructor, before this class's fields are assigned. The two factories
	 * below are not called anywhere in this class.
	 */
	protected abstract AbstractCurrentProjectConflictManager createCurrentProjectConflictManager() throws Exception;

	protected abstract AbstractOtherProjectConflictManager createOtherProjectConflictManager() throws Exception;

	protected abstract AbstractUnknownProjectConflictManager createUnknownProjectConflictManager() throws Exception;


	public abstract Map<String, IndexDiff.StageState> getConflictingStageMap() throws Exception;

	public abstract Map<String, CommitFileStatus> getCommitFileStatusMap() throws Exception;

	public void unloadResource(AbstractConflictItem item) throws Exception {
		item.unloadResources();
	}

	/**
	 * Falls back to the default Git handler when the merge handler has none, so the reset always
	 * has a handler to act on.
	 */
	public void reset() throws Exception {
		GitHandler iGitHandler = this.mergeManager.getGitHandler();
		if (iGitHandler == null) {
			iGitHandler = GitMergeUtils.getDefaultGitHandler();
		}
		iGitHandler.reset();
	}

	public boolean isSelfVersionEditable() {
		return mergeManager.isSelfVersionEditable();
	}

	public String getTheirVersionName() {
		return mergeManager.getTheirVersionName();
	}

	protected Map<String, List<String>> getProjectConflictPathsMap() {
		return projectConflictPathsMap;
	}

	public AbstractConflictItemResolveAdviser getAdviser(String branding) {
		return conflictResolveAdvisersManager.getAdviser(branding);
	}

	public AbstractConflictItemResolveAdviser getAdviser(ERepositoryObjectType type) {
		return conflictResolveAdvisersManager.getAdviser(type);
	}

	protected void setCurrentProjectConflictManager(AbstractCurrentProjectConflictManager curProjConflictManager) {
		this.currentProjectConflictManager = curProjConflictManager;
	}

	/**
	 * Derived once from the merge handler's repository and reused until clearStatus.
	 */
	public String getGitRootDirectoryStr() throws Exception {
		if (gitRootDirectoryStr == null) {
			gitRootDirectoryStr = GitMergeUtils.getGitRootDirectoryStr(getGitRepository());
		}
		return gitRootDirectoryStr;
	}

	public void refreshConflictItemUI(AbstractConflictUIItem uiItem) {
		mergeManager.refreshConflictItemUI(uiItem);
	}

	public ISystemConflictStrategy getSystemConflictStrategy() {
		return mergeManager.getSystemConflictStrategy();
	}

	/**
	 * Progress is optional; callers may pass null.
	 */
	private void showProgressMessage(IProgressMonitor monitor, String message) {
		if (monitor != null) {
			monitor.subTask(message);
		}
	}

	protected IConflictItemsHandler getConflictItemsHandler() {
		return mergeManager;
	}

	public GitHandler getGitHandler() {
		return this.mergeManager.getGitHandler();
	}

	public Repository getGitRepository() {
		return this.mergeManager.getGitRepository();
	}

	public ITalendRevCommit getSelfVersionCommit() throws CommitException {
		return mergeManager.getSelfRevCommit();
	}

	public ITalendRevCommit getOthersVersionCommit() throws CommitException {
		return mergeManager.getTheirRevCommit();
	}

	public ITalendRevCommit getSelfParentVersionCommit() throws CommitException {
		return mergeManager.getSelfParentRevCommit();
	}

	public IFolder getWorkFolder(IProgressMonitor monitor, IProject project) throws CommitException {
		return mergeManager.getWorkFolder(monitor, project);
	}

	public IFolder getOursFolder(IProgressMonitor monitor, IProject project) throws CommitException {
		return mergeManager.getOursFolder(monitor, project);
	}

	public IFolder getTheirFolder(IProgressMonitor monitor, IProject project) throws CommitException {
		return mergeManager.getTheirFolder(monitor, project);
	}

	public IFolder getOurParentFolder(IProgressMonitor monitor, IProject project) throws CommitException {
		return mergeManager.getOurParentFolder(monitor, project);
	}

	public String getDirrectorySeperator() {
		return MergeUIConstants.getDirrectorySeperator();
	}

	public Status getOriginalGitStatus() {
		return originalGitStatus;
	}

	public void setOriginalGitStatus(Status originalGitStatus) {
		this.originalGitStatus = originalGitStatus;
	}

	public boolean needWriteOurVersion() {
		return mergeManager.needWriteOurVersion();
	}

	/**
	 * Created on demand, because clearStatus sets it to null; after a reset the next call starts
	 * with an empty map.
	 */
	protected Map<String, AbstractOtherProjectConflictManager> getOtherProjectMap() {
		if (otherProjectsMap == null) {
			otherProjectsMap = new HashMap<String, AbstractOtherProjectConflictManager>();
		}

		return otherProjectsMap;
	}

	/**
	 * Created lazily for the same reason as getOtherProjectMap.
	 */
	protected Map<String, AbstractUnknownProjectConflictManager> getUnknownProjectMap() {
		if (unknownProjectsMap == null) {
			unknownProjectsMap = new HashMap<String, AbstractUnknownProjectConflictManager>();
		}

		return unknownProjectsMap;
	}

	protected AbstractCurrentProjectConflictManager getCurrentProjectConflictManager() {
		return currentProjectConflictManager;
	}

	protected List<AbstractOtherProjectConflictManager> getOtherProjectConflictManagers() {
		return otherProjectConflictManagers;
	}

	protected List<AbstractUnknownProjectConflictManager> getUnknownProjectConflictManagers() {
		return unknownProjectConflictManagers;
	}

	/**
	 * Returns the value fixed at construction; later changes to the system property have no effect
	 * here.
	 */
	public boolean skipInternalCommit() {
		return skipInternalCommit;
	}
}
