/*
 * Tracks one repository item during a merge: its conflict and related files, its resolution
 * status, its place in a parent/child tree, and snapshots of each file's self, self-parent and
 * their versions. Subclasses supply the version objects, the label and the git actions (accept
 * ours or theirs, index, head), while this base class keeps status and detects change.
 * updateConflictFileCacheMap takes snapshots keyed by conflict path, and the isXxxChanged and
 * existDifferentCacheVersion methods later compare each file's current versions against them.
 * Editability and the their-version name come from the project conflict manager.
 */
package org.talend.repository.gitmerge.items;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.advisers.AbstractConflictItemResolveAdviser;
import org.talend.repository.gitmerge.enums.CommitFileStatus;
import org.talend.repository.gitmerge.enums.ConflictStatus;
import org.talend.repository.gitmerge.enums.ConflictType;
import org.talend.repository.gitmerge.enums.RecycleStatus;
import org.talend.repository.gitmerge.exceptions.NoCommitFileFoundException;
import org.talend.repository.gitmerge.items.cache.ICacheVersion;
import org.talend.repository.gitmerge.managers.AbstractProjectConflictManager;

public abstract class AbstractConflictItem {

	protected AbstractProjectConflictManager projectConflictManager;

	protected ConflictType conflictType;

	protected CommitFileStatus commitFileStatus; // the commit file status of in current status

	protected List<ConflictFile> conflictFiles = new LinkedList<ConflictFile>(); // "item" & "properties"

	protected List<ConflictFile> relatedFiles = new LinkedList<ConflictFile>();

	protected List<AbstractConflictItem> childrenConflictItems = new LinkedList<AbstractConflictItem>();

	/**
	 * Snapshot maps keyed by conflict path, filled only by updateConflictFileCacheMap and read by
	 * the change checks; until that method runs they are empty.
	 */
	protected Map<String, ICacheVersion> conflictFileSelfCacheMap = new HashMap<>();
	protected Map<String, ICacheVersion> conflictFileSelfParentCacheMap = new HashMap<>();
	protected Map<String, ICacheVersion> conflictFileTheirCacheMap = new HashMap<>();

	protected List<String> subItemIds;

	protected ERepositoryObjectType repObjType;

	/**
	 * Starts as CONFLICT; isConflictReolved treats every other status, including null, as
	 * resolved.
	 */
	protected ConflictStatus conflictStatus = ConflictStatus.CONFLICT;

	protected AbstractConflictUIItem conflictUIItem;

	protected AbstractConflictItem parentConflictItem;

	protected String relativePathWithParentItem;

	protected String parentConflictItemId;

	protected boolean isSystemItem = false;

	protected boolean isRecycleStatusLocked = false;

	protected boolean isLockDeleted = false;

	protected AbstractConflictItemResolveAdviser conflictResolveAdviser;

	/**
	 * Cached by getFullPath on first non-null result and never recomputed when the file lists
	 * change, only replaced through setFullPath.
	 */
	private String fullPath;

	public AbstractProjectConflictManager getProjectConflictManager() {
		return projectConflictManager;
	}

	public void setProjectConflictManager(AbstractProjectConflictManager manager) {
		this.projectConflictManager = manager;
	}


	public void setConflictType(ConflictType conflictType) {
		this.conflictType = conflictType;
	}

	public ConflictType getConflictType() {
		return conflictType;
	}

	public void setCommitFileStatus(CommitFileStatus cFileStatus) {
		this.commitFileStatus = cFileStatus;
	}

	public ERepositoryObjectType getRepositoryObjectType() {
		return this.repObjType;
	}

	public void setRepositoryObjectType(ERepositoryObjectType rType) {
		this.repObjType = rType;
	}

	public abstract Object getSelfVersionItem();

	public abstract Object getOthersVersionItem();

	public abstract Object getSelfParentVersionItem();

	public List<ConflictFile> getConflictFiles() {
		return this.conflictFiles;
	}

	public void setConflictFiles(ConflictFile... conflictFiles) {
		// The varargs array is copied into a LinkedList because Arrays.asList is fixed-size, so
		// later add or remove on the list would otherwise fail.
		this.conflictFiles = new LinkedList<ConflictFile>(Arrays.asList(conflictFiles));
	}

	public void setConflictFiles(List<ConflictFile> conflictFileList) {
		// The given list is stored as is, so the caller and this item share it.
		this.conflictFiles = conflictFileList;
	}

	public ConflictStatus getConflictStatus() {
		return this.conflictStatus;
	}

	public void setConflictStatus(ConflictStatus conflictStatus) {
		this.conflictStatus = conflictStatus;
	}

	/**
	 * Reads the status of the first conflict file rather than the commitFileStatus field; an empty
	 * list throws IndexOutOfBoundsException.
	 */
	public CommitFileStatus getCommitFileStatus() {
		return this.getConflictFiles().get(0).getCommitFileStatus();
	}

	public boolean isConflictReolved() {
		if (this.conflictStatus == ConflictStatus.CONFLICT) {
			return false;
		}
		return true;
	}

	public List<ConflictFile> getRelatedFiles() {
		return relatedFiles;
	}

	public void setRelatedFiles(List<ConflictFile> relatedFiles) {
		this.relatedFiles = relatedFiles;
	}

	public abstract void acceptOurs(IProgressMonitor monitor) throws Exception;

	public abstract void acceptTheirs(IProgressMonitor monitor) throws Exception;

	public abstract void addIndex() throws Exception;

	public abstract void replaceWithIndex(IProgressMonitor monitor) throws Exception;

	public abstract void replaceWithHead(IProgressMonitor monitor) throws Exception;

	/**
	 * Moves only from CONFLICT to MERGED; an item already marked resolved keeps its status.
	 */
	public void markAsResolved() throws Exception {
		if (this.getConflictStatus() != ConflictStatus.CONFLICT) {
			return;
		}
		markAsResolved(ConflictStatus.MERGED);
	}

	/**
	 * Rejects CONFLICT with an exception; any other status overwrites the current one, so this
	 * call can change a resolved item from one resolved status to another.
	 */
	public void markAsResolved(ConflictStatus cStatus) throws Exception {

		if (ConflictStatus.CONFLICT == cStatus) {
			throw new Exception("Bad resolved status:" + cStatus);
		}
		this.setConflictStatus(cStatus);

	}

	public void refreshLocalVersion() throws Exception {

	}

	public AbstractConflictUIItem getConflictUIItem() {
		return conflictUIItem;
	}

	public void setConflictUIItem(AbstractConflictUIItem conflictUIItem) {
		this.conflictUIItem = conflictUIItem;
	}

	public AbstractConflictItem getParentConflictItem() {
		return parentConflictItem;
	}

	public String getParentItemId() throws Exception {
		return this.parentConflictItemId;
	}

	public void setParentItemId(String parentItemId) {
		this.parentConflictItemId = parentItemId;
	}

	/**
	 * Keeps both ends of the link in step: the item leaves the old parent's children list before
	 * joining the new one, and null just detaches it. Setting the same parent twice removes then
	 * re-adds it, so it stays listed once.
	 */
	public void setParentConflictItem(AbstractConflictItem parentConflictItem) {
		if (this.parentConflictItem != null) {
			this.parentConflictItem.getChildrenConflictItems().remove(this);
		}
		this.parentConflictItem = parentConflictItem;
		if (this.parentConflictItem != null) {
			this.parentConflictItem.getChildrenConflictItems().add(this);
		}
	}

	public String getRelativePathWithParentItem() {
		return relativePathWithParentItem;
	}

	public void setRelativePathWithParentItem(String relativePathWithParentItem) {
		this.relativePathWithParentItem = relativePathWithParentItem;
	}

	public String getFullPath() {
		if (fullPath != null) {
			return fullPath;
		}

		// A HashSet drops files listed in both conflict and related files, but its iteration order
		// is undefined, so when several files end in .item or .properties the one chosen depends
		// on hashing.
		Set<ConflictFile> conflictFileSet = new HashSet<>();
		conflictFileSet.addAll(this.getConflictFiles());
		conflictFileSet.addAll(this.getRelatedFiles());

		String tempPath = null;
		for (ConflictFile cf : conflictFileSet) {
			String conflictPath = cf.getConflictPath();
			tempPath = conflictPath;
			// The suffix test ignores case; for example "process/job_0.1.item" becomes
			// "process/job_0.1". If no file matches, tempPath keeps the last path visited
			// unchanged, and with no files it stays null, which is then recomputed on the next
			// call.
			if (conflictPath.toLowerCase().endsWith(".item")) {
				tempPath = conflictPath.substring(0, conflictPath.length() - ".item".length());
				break;
			} else if (conflictPath.toLowerCase().endsWith(".properties")) {
				tempPath = conflictPath.substring(0, conflictPath.length() - ".properties".length());
				break;
			}
		}
		fullPath = tempPath;
		return fullPath;
	}

	protected void setFullPath(String path) {
		fullPath = path;
	}

	public abstract String getLabel();

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("AbstractConflictItem:\n[conflictFiles:\n");
		for (ConflictFile conflictFile : conflictFiles) {
			sBuffer.append(conflictFile.toString()).append("\n");
		}
		sBuffer.append("isSystem: " + isSystemItem()).append(", ");
		sBuffer.append("conflictStatus: " + this.getConflictStatus());
		sBuffer.append("]");
		return sBuffer.toString();
	}

	public RecycleStatus getRecycleStatus() {
		return RecycleStatus.NOT_IN_RECYCLEBIN;
	}

	public boolean isSystemItem() {
		return this.isSystemItem;
	}

	public void setSystemItem(boolean isSystemItem) {
		this.isSystemItem = isSystemItem;
	}

	public List<String> getSubItemIds() {
		return subItemIds;
	}

	public void setSubItemIds(List<String> subItemIds) {
		this.subItemIds = subItemIds;
	}

	public boolean isRecycleStatusLocked() {
		return isRecycleStatusLocked;
	}

	public void setRecycleStatusLocked(boolean isRecycleStatusLocked) {
		this.isRecycleStatusLocked = isRecycleStatusLocked;
	}

	public List<AbstractConflictItem> getChildrenConflictItems() {
		return childrenConflictItems;
	}

	public void setChildrenConflictItems(List<AbstractConflictItem> childrenConflictItems) {
		this.childrenConflictItems = childrenConflictItems;
	}

	public boolean isLockDeleted() {
		return isLockDeleted;
	}

	public void setLockDeleted(boolean isLockDeleted) {
		this.isLockDeleted = isLockDeleted;
	}

	/**
	 * Builds a key such as "<type key>_MERGED"; a missing repository type or status becomes
	 * "unknown", e.g. "unknown_CONFLICT".
	 */
	public String getTypeStatusKey() {
		// type
		String typeStr = null;
		ERepositoryObjectType iRepObjType = this.getRepositoryObjectType();
		if (iRepObjType == null) {
			typeStr = "unknown";
		} else {
			typeStr = iRepObjType.getKey();
		}

		// status
		String statusStr = null;
		ConflictStatus cStatus = this.getConflictStatus();
		if (cStatus == null) {
			statusStr = "unknown";
		} else {
			statusStr = cStatus.toString();
		}

		return typeStr + "_" + statusStr;
	}

	public AbstractConflictItemResolveAdviser getConflictResolveAdviser() {
		return conflictResolveAdviser;
	}

	public void setConflictResolveAdviser(
			AbstractConflictItemResolveAdviser conflictResolveAdviser) {
		this.conflictResolveAdviser = conflictResolveAdviser;
	}

	public void afterConflictResolved() throws Exception {
		if (conflictResolveAdviser != null) {
			conflictResolveAdviser.afterConflictResolved(this);
		}
	}

	/**
	 * Calls the three unload hooks in order self, self-parent, other; the hooks do nothing here
	 * and subclasses may override them.
	 */
	public void unloadResources() {
		unloadSelfVersionResource();
		unloadSelfParentVersionResource();
		unloadOtherVersionResource();
	}

	public void unloadSelfVersionResource() {

	};

	public void unloadOtherVersionResource() {

	};

	public void unloadSelfParentVersionResource() {

	};

	/**
	 * Both this and getTheirVersionName need setProjectConflictManager to have been called first,
	 * otherwise they throw NullPointerException.
	 */
	public boolean isSelfVersionEditable() {
		return getProjectConflictManager().isSelfVersionEditable();
	}

	public String getTheirVersionName() {
		return getProjectConflictManager().getTheirVersionName();
	}

	public boolean isSelfVersionCacheChanged() {
		return isCacheChanged(conflictFileSelfCacheMap, c -> c.getSelfVersion());
	}

	public boolean isSelfVersionCacheChanged(ConflictFile conflictFile) {
		return isCacheChanged(conflictFileSelfCacheMap, conflictFile, c -> c.getSelfVersion());
	}

	public boolean isSelfParentVersionCacheChanged() {
		return isCacheChanged(conflictFileSelfParentCacheMap, c -> c.getSelfParentVersion());
	}

	public boolean isSelfParentVersionCacheChanged(ConflictFile conflictFile) {
		return isCacheChanged(conflictFileSelfParentCacheMap, conflictFile, c -> c.getSelfParentVersion());
	}

	public boolean isOthersVersionChanged() {
		return isCacheChanged(conflictFileTheirCacheMap, c -> c.getOthersVersion());
	}

	public boolean isOthersVersionChanged(ConflictFile conflictFile) {
		return isCacheChanged(conflictFileTheirCacheMap, conflictFile, c -> c.getOthersVersion());
	}

	/**
	 * Checks conflict files first, then related files, and stops at the first changed file;
	 * neither list may be null here.
	 */
	private boolean isCacheChanged(Map<String, ICacheVersion> cacheMap,
			Function<ConflictFile, ICacheVersion> func) {
		List<ConflictFile> allConflicts = new LinkedList<>();
		allConflicts.addAll(getConflictFiles());
		allConflicts.addAll(getRelatedFiles());

		Iterator<ConflictFile> iterator = allConflicts.iterator();
		while (iterator.hasNext()) {
			if (isCacheChanged(cacheMap, iterator.next(), func)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A file never snapshotted looks up null as its cached version, so the result depends on how
	 * ICacheVersion.equals compares a version with null.
	 */
	private boolean isCacheChanged(Map<String, ICacheVersion> cacheMap,
			ConflictFile conflictFile, Function<ConflictFile, ICacheVersion> func) {
		String key = conflictFile.getConflictPath();
		ICacheVersion newVersion = func.apply(conflictFile);
		ICacheVersion cachedVersion = cacheMap.get(key);
		if (!ICacheVersion.equals(newVersion, cachedVersion)) {
			return true;
		}
		return false;
	}

	/**
	 * All three maps are cleared before refilling so files that left the lists drop out; null
	 * lists and null entries are skipped, and a path seen twice keeps the versions of its later
	 * file.
	 */
	public void updateConflictFileCacheMap() {
		conflictFileSelfCacheMap.clear();
		conflictFileSelfParentCacheMap.clear();
		conflictFileTheirCacheMap.clear();
		List<ConflictFile> allConflictFiles = new LinkedList<>();
		List<ConflictFile> conflictFileList = getConflictFiles();
		if (conflictFileList != null) {
			allConflictFiles.addAll(conflictFileList);
		}
		List<ConflictFile> relatedFileList = getRelatedFiles();
		if (relatedFileList != null) {
			allConflictFiles.addAll(relatedFileList);
		}

		for (ConflictFile next : allConflictFiles) {
			if (next == null) {
				continue;
			}
			String path = next.getConflictPath();
			conflictFileSelfCacheMap.put(path, next.getSelfVersion());
			conflictFileSelfParentCacheMap.put(path, next.getSelfParentVersion());
			conflictFileTheirCacheMap.put(path, next.getOthersVersion());
		}
	}

	/**
	 * Checked exceptions, chiefly NoCommitFileFoundException when no file matches a snapshot, are
	 * wrapped in RuntimeException; runtime exceptions pass through unchanged.
	 */
	public boolean hasConflictFileCacheChanged() {
		try {
			List<ConflictFile> allConflicts = new LinkedList<>();
			allConflicts.addAll(getConflictFiles());
			allConflicts.addAll(getRelatedFiles());
			return existDifferentCacheVersion(allConflicts.toArray(new ConflictFile[0]));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Compares only files whose path has a non-null self snapshot; other files are skipped
	 * entirely, including ones snapshotted with a null self version. For each matched file it
	 * returns true at the first difference, tested in the order self, self-parent, their.
	 */
	public boolean existDifferentCacheVersion(ConflictFile... conflictFileList)
			throws NoCommitFileFoundException {

		boolean existConflictFile = false;
		for (ConflictFile next : conflictFileList) {
			String key = next.getConflictPath();
			// Check if same key exist.
			ICacheVersion cachedSelfVersion = conflictFileSelfCacheMap.get(key);
			if (null != cachedSelfVersion) {
				existConflictFile = true;
				// Check if self version differs.
				ICacheVersion selfVersion = next.getSelfVersion();
				if (!ICacheVersion.equals(selfVersion, cachedSelfVersion)) {
					return true;
				}

				// Check if selfParent version differs.
				ICacheVersion selfParentVersion = next.getSelfParentVersion();
				ICacheVersion cachedSelfParentVersion = conflictFileSelfParentCacheMap.get(key);
				if (!ICacheVersion.equals(selfParentVersion, cachedSelfParentVersion)) {
					return true;
				}

				// Check if their version differs.
				ICacheVersion theirVersion = next.getOthersVersion();
				ICacheVersion cachedTheirVersion = conflictFileTheirCacheMap.get(key);
				if (!ICacheVersion.equals(theirVersion, cachedTheirVersion)) {
					return true;
				}
			}
		}

		// Reached when no file matched, including an empty argument list, so callers must have
		// taken snapshots first or handle this exception.
		if (!existConflictFile) {
			throw new NoCommitFileFoundException("No matched conflictFile found.");
		}

		return false;
	}
}
