/*
 * Holds the shared state of one merge conflict: its item and file, the left and right conflict
 * nodes, the conflict type, the auto-merge status, the extractor, and lazy suppliers for the model
 * and the two compare models. Subclasses narrow the node and compare-model types and override
 * getKey to derive a readable key. The base getKey takes the key of whichever node the conflict
 * type marks as present and caches it in the key field. Model getters call their supplier on every
 * request, so any caching is up to the supplier.
 */
package org.talend.repository.gitmerge.automerge.info;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jgit.lib.IndexDiff;
import org.talend.core.model.general.Project;
import org.talend.repository.gitmerge.automerge.extractor.IConflictExtractor;
import org.talend.repository.gitmerge.automerge.extractor.ModelSupplier;
import org.talend.repository.gitmerge.automerge.node.IConflictNode;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.enums.EItemType;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;

public abstract class AbsConflictInfo implements IConflictInfo {

	/**
	 * Cached key; null until set by setKey or derived by getKey.
	 */
	private Object key;

	private EItemType itemType;

	private AbstractConflictItem conflictItem;

	private ConflictFile conflictFile;

	private IConflictNode leftNode;

	private IConflictNode rightNode;

	private ENodeConflictType nodeConflictType;

	private EAutoMergeStatus autoMergeStatus;

	private ModelSupplier<?> modelSupplier;

	private String extractorId;

	private IConflictExtractor extractor;

	private ModelSupplier<?> leftCompareModelSupplier;

	private ModelSupplier<?> rightCompareModelSupplier;

	/**
	 * Hook with an empty body here; ConflictInfoBuilder.copy calls it last, after every field has
	 * been filled.
	 */
	public void refresh() {
	}

	@Override
	public Project getConflictProject() throws MergeException {
		// A MergeException passes through unchanged and any other Throwable is wrapped, so callers
		// only have to handle MergeException.
		try {
			return getConflictItem().getProjectConflictManager().getConflictProject();
		} catch (Throwable e) {
			if (e instanceof MergeException) {
				throw (MergeException) e;
			}
			throw new MergeException(e);
		}
	}

	@Override
	public Object getKey() {
		// Computed once, preferring the left node. For a conflict type with both sides, the left
		// node's key is used. If neither side is present, the key stays null and is tried again on
		// the next call.
		if (key == null) {
			ENodeConflictType conflictType = getNodeConflictType();
			if (conflictType.hasLeft()) {
				key = getLeftNode().getKey();
			} else if (conflictType.hasRight()) {
				key = getRightNode().getKey();
			}
		}
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	@Override
	public EItemType getItemType() {
		return itemType;
	}

	public void setItemType(EItemType itemType) {
		this.itemType = itemType;
	}

	@Override
	public AbstractConflictItem getConflictItem() {
		return conflictItem;
	}

	public void setConflictItem(AbstractConflictItem conflictItem) {
		this.conflictItem = conflictItem;
	}

	@Override
	public ConflictFile getConflictFile() {
		return conflictFile;
	}

	public void setConflictFile(ConflictFile conflictFile) {
		this.conflictFile = conflictFile;
	}

	@Override
	public IConflictNode getLeftNode() {
		return leftNode;
	}

	public void setLeftNode(IConflictNode leftNode) {
		this.leftNode = leftNode;
	}

	@Override
	public IConflictNode getRightNode() {
		return rightNode;
	}

	public void setRightNode(IConflictNode rightNode) {
		this.rightNode = rightNode;
	}

	@Override
	public ENodeConflictType getNodeConflictType() {
		return nodeConflictType;
	}

	public void setNodeConflictType(ENodeConflictType noceConflictType) {
		this.nodeConflictType = noceConflictType;
	}

	@Override
	public EAutoMergeStatus getAutoMergeStatus() {
		return autoMergeStatus;
	}

	@Override
	public void updateAutoMergeStatus(EAutoMergeStatus autoMergeStatus) {
		this.autoMergeStatus = autoMergeStatus;
	}

	/**
	 * Returns null when no supplier is set; otherwise runs the supplier, which may throw.
	 */
	@Override
	public Object getModel() throws Exception {
		if (modelSupplier != null) {
			return modelSupplier.get();
		}
		return null;
	}

	/**
	 * Writes the same field as setModelSupplier; ConflictInfoBuilder uses this one.
	 */
	public void setModel(ModelSupplier<?> modelSupplier) {
		this.modelSupplier = modelSupplier;
	}

	@Override
	public ModelSupplier<?> getModelSupplier() {
		return this.modelSupplier;
	}

	public void setModelSupplier(ModelSupplier<?> modelSupplier) {
		this.modelSupplier = modelSupplier;
	}

	@Override
	public String getExtractorId() {
		return extractorId;
	}

	@Override
	public IConflictExtractor getExtractor() {
		return extractor;
	}

	@Override
	public void updateExtractor(IConflictExtractor extractor) {
		this.extractor = extractor;
	}

	@Override
	public Object getLeftCompareModel() throws Exception {
		if (leftCompareModelSupplier != null) {
			return leftCompareModelSupplier.get();
		}
		return null;
	}

	public void setLeftCompareModel(ModelSupplier<?> leftCompareModelSupplier) {
		this.leftCompareModelSupplier = leftCompareModelSupplier;
	}

	@Override
	public Object getRightCompareModel() throws Exception {
		if (rightCompareModelSupplier != null) {
			return rightCompareModelSupplier.get();
		}
		return null;
	}

	public void setRightCompareModel(ModelSupplier<?> rightCompareModelSupplier) {
		this.rightCompareModelSupplier = rightCompareModelSupplier;
	}

	public ModelSupplier<?> getLeftCompareModelSupplier() {
		return leftCompareModelSupplier;
	}

	public void setLeftCompareModelSupplier(ModelSupplier<?> leftCompareModelSupplier) {
		this.leftCompareModelSupplier = leftCompareModelSupplier;
	}

	public ModelSupplier<?> getRightCompareModelSupplier() {
		return rightCompareModelSupplier;
	}

	public void setRightCompareModelSupplier(ModelSupplier<?> rightCompareModelSupplier) {
		this.rightCompareModelSupplier = rightCompareModelSupplier;
	}

	@Override
	public void updateExtractorId(String extractorId) {
		this.extractorId = extractorId;
	}

	/**
	 * Fixed to UTF-8; it is protected so subclasses can override it.
	 */
	protected Charset getCharset() {
		return StandardCharsets.UTF_8;
	}

	@Override
	public String toString() {
		String className = getClass().getSimpleName();
		// getSimpleName is empty for anonymous classes, so the fully qualified name is used in
		// that case.
		if (StringUtils.isBlank(className)) {
			className = getClass().getName();
		}
		// Stays null when no conflict file is set.
		IndexDiff.StageState stageState = null;
		if (conflictFile != null) {
			stageState = conflictFile.getConflictingStageState();
		}
		// Called for its side effect: getKey and its overrides store a derived key through setKey,
		// so the key field read below is filled in.
		getKey();
		return className + " [key=" + key + ", nodeConflictType=" + nodeConflictType + ", itemType=" + itemType
				+ ", conflictFile=" + conflictFile + ", conflictFile_StageState=" + stageState + ", leftNode=" + leftNode
				+ ", rightNode=" + rightNode + ", autoMergeStatus=" + autoMergeStatus + ", extractorId=" + extractorId
				+ "]";
	}
}
