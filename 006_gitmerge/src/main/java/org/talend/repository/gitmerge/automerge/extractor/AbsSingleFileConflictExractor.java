/*
 * Base for extractors whose conflict item is backed by exactly one file. The item-level loadModel
 * forwards to the per-file loadModel with the item's only file. extract runs doExtract directly,
 * and save hands the model to saveModel for that single item and file.
 */
package org.talend.repository.gitmerge.automerge.extractor;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.info.IConflictInfo;
import org.talend.repository.gitmerge.enums.EItemType;
import org.talend.repository.gitmerge.exceptions.MergeException;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.items.ConflictFile;
import org.talend.repository.gitmerge.utils.MergeUtils;

public abstract class AbsSingleFileConflictExractor extends AbsConflictExtractor implements ISingleFileConflictExtractor {

    @Override
    protected Object loadModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem)
            throws MergeException {
        List<ConflictFile> conflictFiles = conflictItem.getConflictFiles();
        // A null file list or one with more than one file is rejected; otherwise the first file is
        // loaded.
        if (conflictFiles == null || 1 < conflictFiles.size()) {
            throw new MergeException("There should be only one conflictFile in the conflictItem for singleFileExtractor");

        }
        return loadModel(monitor, context, conflictItem, conflictFiles.get(0));
    }

    @Override
    public List<IConflictInfo> extract(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, ModelSupplier<?> model) throws MergeException {
        // Calls doExtract with no extra handling, so the supplied model is used as given.
        return doExtract(monitor, context, conflictItem, conflictFile, model);
    }

    @SuppressWarnings("rawtypes")
    protected abstract Object loadModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile) throws MergeException;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected void save(IProgressMonitor monitor, IAutoMergeContext context, Object model,
            List<AbstractConflictItem> conflictItems, Map<AbstractConflictItem, List<IConflictInfo>> item2ConflictInfoMap)
            throws MergeException {

        // One model belongs to exactly one item here, so any other item count fails before
        // anything is written.
        if (conflictItems.size() != 1) {
            throw new MergeException("Normally one model is only used by one item");
        }

        MergeUtils.checkCancel(monitor);

        AbstractConflictItem conflictItem = conflictItems.get(0);
        // The model is saved against the item's first file, the same one loadModel used.
        saveModel(monitor, context, conflictItem, conflictItem.getConflictFiles().get(0), model);
    }

    @SuppressWarnings("rawtypes")
    protected abstract void saveModel(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem,
            ConflictFile conflictFile, Object model) throws MergeException;

    @Override
    protected EItemType getItemType(IAutoMergeContext context, AbstractConflictItem conflictItem, ConflictFile conflictFile) {
        // Every item handled here reports the technical-file item type unless a subclass overrides
        // it.
        return EItemType.TECHNICAL_FILE;
    }

}
