/*
 * Collects a conflict info's fields on a DummyConflictInfo. On build, it validates them, copies
 * them onto a caller-supplied AbsConflictInfo, and returns that object. The setters chain and may
 * be called in any order, because all checks happen in build. Required values are the customized
 * info, item type, conflict item, conflict file, model supplier, conflict type and at least one of
 * the two nodes. A missing auto-merge status defaults to CAN_NOT_MERGE.
 */
package org.talend.repository.gitmerge.automerge.info;

import org.talend.repository.gitmerge.automerge.extractor.IConflictExtractor;
import org.talend.repository.gitmerge.automerge.extractor.ModelSupplier;
import org.talend.repository.gitmerge.automerge.node.IConflictNode;
import org.talend.repository.gitmerge.enums.EAutoMergeStatus;
import org.talend.repository.gitmerge.enums.EItemType;
import org.talend.repository.gitmerge.enums.ENodeConflictType;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;

public class ConflictInfoBuilder {

	/**
	 * Staging object that holds the values until build copies them out. It is never cleared, so a
	 * second build copies the same values again.
	 */
	private DummyConflictInfo store;

	private AbsConflictInfo customized;

	/**
	 * Package-private, so builders can only be created from within this package.
	 */
	ConflictInfoBuilder() {
		store = new DummyConflictInfo();
	}

	/**
	 * Target object that build fills and returns; it is required.
	 */
	public ConflictInfoBuilder customizedConflictInfo(AbsConflictInfo customizedConflictInfo) {
		this.customized = customizedConflictInfo;
		return this;
	}

	public ConflictInfoBuilder setKey(Object key) {
		store.setKey(key);
		return this;
	}
	
	public ConflictInfoBuilder setItemType(EItemType itemType) {
		store.setItemType(itemType);
		return this;
	}

	public ConflictInfoBuilder setConflictItem(AbstractConflictItem conflictItem) {
		store.setConflictItem(conflictItem);
		return this;
	}

	public ConflictInfoBuilder setConflictFile(ConflictFile conflictFile) {
		store.setConflictFile(conflictFile);
		return this;
	}

	public ConflictInfoBuilder setLeftNode(IConflictNode leftNode) {
		store.setLeftNode(leftNode);
		return this;
	}

	public ConflictInfoBuilder setRightNode(IConflictNode rightNode) {
		store.setRightNode(rightNode);
		return this;
	}

	public ConflictInfoBuilder setNodeConflictType(ENodeConflictType conflictType) {
		store.setNodeConflictType(conflictType);
		return this;
	}

	public ConflictInfoBuilder updateAutoMergeStatus(EAutoMergeStatus mergeStatus) {
		store.updateAutoMergeStatus(mergeStatus);
		return this;
	}

	/**
	 * Goes through setModel, which stores the same field that getModelSupplier reads during
	 * validation.
	 */
	public ConflictInfoBuilder setModelSupplier(ModelSupplier<?> modelSupplier) {
		store.setModel(modelSupplier);
		return this;
	}

	public ConflictInfoBuilder updateExtractorId(String extractorId) {
		store.updateExtractorId(extractorId);
		return this;
	}
	
	public ConflictInfoBuilder updateExtractor(IConflictExtractor extractorId) {
		store.updateExtractor(extractorId);
		return this;
	}

	public ConflictInfoBuilder setLeftCompareModel(ModelSupplier<?> leftCompareModelSupplier) {
		this.store.setLeftCompareModel(leftCompareModelSupplier);
		return this;
	}

	public ConflictInfoBuilder setRightCompareModel(ModelSupplier<?> rightCompareModelSupplier) {
		this.store.setRightCompareModel(rightCompareModelSupplier);
		return this;
	}

	/**
	 * Throws IllegalArgumentException at the first missing value, so the order of the checks
	 * decides which message is reported.
	 */
	private void checkAndFillDefaultIfMissing() {
		if (this.customized == null) {
			throw new IllegalArgumentException("CustomizedConflictInfo is required");
		}
		if (store.getItemType() == null) {
			throw new IllegalArgumentException("ItemType is required, it will be used to sort execution order");
		}

		if (store.getConflictItem() == null) {
			throw new IllegalArgumentException("ConflictItem is required");
		}

		if (store.getConflictFile() == null) {
			throw new IllegalArgumentException("ConflictFile is required");
		}

		if (store.getModelSupplier() == null) {
			throw new IllegalArgumentException("ModelSupplier is required, so that we can update the resolved value");
		}

		final IConflictNode leftNode = store.getLeftNode();
		final IConflictNode rightNode = store.getRightNode();
		if (leftNode == null && rightNode == null) {
			throw new IllegalArgumentException("Both leftConflictNode and rightConflictNode are not specified");
		}

		ENodeConflictType nodeConflictType = store.getNodeConflictType();
		if (nodeConflictType == null) {
			throw new IllegalArgumentException("NodeConflictType is requried");
		}

		// The default is applied to the staging object before copying, so the target receives it
		// as well.
		if (store.getAutoMergeStatus() == null) {
			store.updateAutoMergeStatus(EAutoMergeStatus.CAN_NOT_MERGE);
		}

	}

	/**
	 * Compare-model suppliers are copied as suppliers and not evaluated. The key comes from the
	 * dummy's base getKey, so a key that was never set is taken from the left node, or else the
	 * right. If that key is null, the target derives its own key later. refresh runs last so it
	 * sees every copied field.
	 */
	private void copy(AbsConflictInfo from, AbsConflictInfo to) {
		to.updateAutoMergeStatus(from.getAutoMergeStatus());
		to.setConflictFile(from.getConflictFile());
		to.setConflictItem(from.getConflictItem());
		to.updateExtractorId(from.getExtractorId());
		to.updateExtractor(from.getExtractor());
		to.setItemType(from.getItemType());
		to.setLeftCompareModelSupplier(from.getLeftCompareModelSupplier());
		to.setLeftNode(from.getLeftNode());
		to.setModelSupplier(from.getModelSupplier());
		to.setNodeConflictType(from.getNodeConflictType());
		to.setRightCompareModelSupplier(from.getRightCompareModelSupplier());
		to.setRightNode(from.getRightNode());
		to.setKey(from.getKey());
		to.refresh();
	}

	public IConflictInfo build() {
		checkAndFillDefaultIfMissing();
		if (customized == null) {
			return store;
		}
		copy(store, customized);
		return customized;

	}

}
